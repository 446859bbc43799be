/*
 * Tests the instant lock screen and the blocked list with four installed packages, one of them a
 * system app, and News already locked for 30 minutes before launch. Locks are read back through a
 * Dao, so each test checks the stored rows, their durations and their profile id, not only the
 * screen. tearDown lets any Snackbar from a save run out before the test ends.
 */
package com.torvelin.wzlimitdistraction.fragments;

import static com.torvelin.wzlimitdistraction.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.Screens;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.model.UserApps;
import com.torvelin.wzlimitdistraction.utils.OtherTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstantTest {
    Activity activity;
    Dao dao;

    @Before
    public void setUp() throws Exception {
        Screens.install("com.example.calc", "Calculator", false);
        Screens.install("com.example.chat", "Chat with friends", false);
        Screens.install("com.example.news", "News", false);
        Screens.install("com.example.system", "System", true);
        dao = new Dao(app(), new UserApps());
        // Locked 0 minutes ago for 30 minutes, so the blocked list shows 30 mins remaining and the
        // grid leaves News out.
        Screens.lock("com.example.news", "News", 0, 30);
        activity = Screens.launch();
    }

    @After
    public void tearDown() {
        Screens.runOutSnackbar(activity);
    }

    private void openInstantAndSave(int hours, int minutes) {
        // fab opens the time dialog; seekBar_hours and seekBar take hours and minutes, e.g. 1 and
        // 5 for a 65-minute lock.
        Screens.click(activity, R.id.fab);
        ((SeekBar) Screens.find(activity, R.id.seekBar_hours)).setProgress(hours);
        ((SeekBar) Screens.find(activity, R.id.seekBar)).setProgress(minutes);
        Screens.clickDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void gridListsUnlockedUserAppsWithCutLabels() {
        Screens.click(activity, R.id.instant);

        List<String> shown = Screens.shown(activity);
        // Labels are cut to at most 11 characters followed by "..": "Chat with friends" becomes
        // "Chat with f..", and a short label such as "Calculator" still gets "..".
        assertTrue(shown.contains("Calculator.."));
        assertTrue(shown.contains("Chat with f.."));
        assertFalse(shown.contains("News.."));
        assertFalse(shown.contains("System.."));
    }

    @Test
    public void saveLocksCheckedAppsForTheChosenTime() {
        Screens.click(activity, R.id.instant);
        Screens.checkApp(activity, "Calculator..");
        Screens.checkApp(activity, "Chat with f..");
        // before and after bracket the save, so the stored start time matches one of them even if
        // the minute turns during the save.
        String before = new OtherTools().get24Time(0);
        openInstantAndSave(1, 5);
        String after = new OtherTools().get24Time(0);

        List<UserApps> locked = new ArrayList<>();
        for (String pkg : Arrays.asList("com.example.calc", "com.example.chat")) {
            assertEquals(1, dao.read(pkg).size());
            locked.add(dao.read(pkg).get(0));
        }
        for (UserApps app : locked) {
            assertEquals(0, app.getProfileID());
            // 1 hour and 5 minutes is stored as 65 in both fields.
            assertEquals(65, app.getStartDuration());
            assertEquals(65, app.getActiveDuration());
            assertTrue(app.getStartTime().equals(before) || app.getStartTime().equals(after));
        }
        assertTrue(Screens.shown(activity).contains("Apps Locked!"));
    }

    @Test
    public void appWithAStyledLabelIsLockedUnderItsName() {
        // A SpannableString label checks that the stored name is the label's plain text.
        Screens.install("com.example.styled", new SpannableString("Styled"), false);
        Screens.click(activity, R.id.instant);
        Screens.checkApp(activity, "Styled..");
        openInstantAndSave(0, 10);

        assertEquals("Styled", dao.read("com.example.styled").get(0).getName());
    }

    @Test
    public void checksMadeBeforeARelayoutAreKept() {
        Screens.click(activity, R.id.instant);
        Screens.checkApp(activity, "Calculator..");
        // requestLayout followed by settle makes the grid lay out and bind its rows again, so the
        // first check has to survive outside the row's own state.
        Screens.find(activity, R.id.grid_view).requestLayout();
        Screens.settle(activity);
        Screens.checkApp(activity, "Chat with f..");
        openInstantAndSave(2, 10);

        assertEquals(130, dao.read("com.example.calc").get(0).getActiveDuration());
        assertEquals(130, dao.read("com.example.chat").get(0).getActiveDuration());
    }

    @Test
    public void checkedAppStillShowsCheckedAfterItsRowIsMadeAgain() {
        Screens.click(activity, R.id.instant);
        Screens.checkApp(activity, "Calculator..");
        GridView grid = Screens.find(activity, R.id.grid_view);
        // Selecting the last item and then the first, each followed by settle, lays the grid out
        // twice; Calculator's box must still show as checked afterwards.
        grid.setSelection(grid.getCount() - 1);
        Screens.settle(activity);
        grid.setSelection(0);
        Screens.settle(activity);

        assertTrue(Screens.appCheckBox(activity, "Calculator..").isChecked());
    }

    @Test
    public void checksOfAnInstantViewLeftUnsavedAreNotLocked() {
        Screens.click(activity, R.id.instant);
        Screens.checkApp(activity, "Calculator..");
        // Going Home and back builds a new Instant fragment, so the first check is gone and only
        // Chat is locked.
        Screens.click(activity, R.id.home_btn);
        Screens.click(activity, R.id.instant);
        Screens.checkApp(activity, "Chat with f..");
        openInstantAndSave(2, 10);

        assertEquals(0, dao.read("com.example.calc").size());
        assertEquals(1, dao.read("com.example.chat").size());
    }

    @Test
    public void saveWithNoCheckedAppLocksNothing() {
        Screens.click(activity, R.id.instant);
        openInstantAndSave(1, 5);

        assertEquals("You need to check at least one app from the grid", ShadowToast.getTextOfLatestToast());
        // Only the News row from setUp is stored.
        assertEquals(1, dao.readAll().size());
    }

    @Test
    public void blockedListsLockedAppsWithMinutesLeft() {
        Screens.click(activity, R.id.blocked_btn);

        assertTrue(Screens.shown(activity).contains("News"));
        assertTrue(Screens.shown(activity).contains("30 mins remaining"));
        assertFalse(Screens.shown(activity).contains("No app is locked."));
        ListView list = Screens.find(activity, R.id.listView);
        // getChildAt(0) is the first visible row, which is News because it is the only lock.
        ImageView icon = list.getChildAt(0).findViewById(R.id.app_icon);
        assertTrue(icon.getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void blockedWithNoLockShowsNoInstaText() {
        // Removing the only lock leaves the blocked list empty.
        dao.deleteApp("com.example.news");
        Screens.click(activity, R.id.blocked_btn);

        assertTrue(Screens.shown(activity).contains("No app is locked."));
    }
}
