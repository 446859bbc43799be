/*
 * Tests creating, editing, disabling and deleting a profile through its editor, checking both the
 * rows stored through ProfileDao and Dao and what Home shows. Three user apps are installed first.
 * The helpers read and type into views by id, pick a time range in the time dialog, toggle days in
 * the MaterialDayPicker and list the checked day buttons by index. Profiles for the edit, disable
 * and delete tests are seeded with Screens.saveProfile and then opened from their card on Home.
 */
package com.torvelin.wzlimitdistraction.fragments;

import static com.torvelin.wzlimitdistraction.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.Screens;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.dao.ProfileDao;
import com.torvelin.wzlimitdistraction.model.Profile;
import com.torvelin.wzlimitdistraction.model.UserApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    Activity activity;
    /**
     * Built with an empty Profile and UserApps only to reach their read methods.
     */
    ProfileDao profiles = new ProfileDao(new Profile(), app());
    Dao apps = new Dao(app(), new UserApps());

    @Before
    public void setUp() {
        Screens.install("com.example.calc", "Calculator", false);
        Screens.install("com.example.chat", "Chat", false);
        Screens.install("com.example.game", "Game", false);
    }

    @After
    public void tearDown() {
        Screens.runOutSnackbar(activity);
    }

    private String text(int id) {
        return ((TextView) Screens.find(activity, id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) Screens.find(activity, id)).setText(text);
    }

    private void chooseTime(int startHour, int endHour) {
        Screens.click(activity, R.id.time_btn);
        TimePicker start = Screens.find(activity, TimePicker.class);
        // The end picker is taken as the second child of the start picker's parent, so this
        // depends on the dialog laying out the two pickers in that order.
        TimePicker end = (TimePicker) ((ViewGroup) start.getParent()).getChildAt(1);
        start.setCurrentHour(startHour);
        start.setCurrentMinute(0);
        end.setCurrentHour(endHour);
        // Minutes are 0, so 9 and 17 are stored as "09:00" and "17:00" and shown as "9:00 AM To
        // 5:00 PM".
        end.setCurrentMinute(0);
        Screens.clickDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
    }

    private void toggleDay(MaterialDayPicker.Weekday day) {
        MaterialDayPicker picker = Screens.find(activity, R.id.day_picker);
        // The day's ordinal is used as the child index: MONDAY is 0 and FRIDAY is 4, which matches
        // the [0, 4] the tests expect.
        Screens.click(activity, picker.getChildAt(day.ordinal()));
    }

    private List<Integer> checkedDays() {
        MaterialDayPicker picker = Screens.find(activity, R.id.day_picker);
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (((ToggleButton) picker.getChildAt(i)).isChecked()) {
                days.add(i);
            }
        }
        return days;
    }

    private List<String> profileApps(int id) {
        List<String> pkgs = new ArrayList<>();
        // The tests compare this list in order, e.g. calc before chat, so they rely on
        // readAppsByProfile returning rows in that order.
        for (UserApps app : apps.readAppsByProfile(id)) {
            pkgs.add(app.getPkg());
        }
        return pkgs;
    }

    private void openProfile() throws Exception {
        activity = Screens.launch();
        // card_view finds the first profile card on Home; with one seeded profile, that is the one
        // opened.
        Screens.click(activity, R.id.card_view);
    }

    @Test
    public void createdProfileIsStoredAndListedOnHome() throws Exception {
        activity = Screens.launch();
        Screens.click(activity, R.id.new_profile);
        type(R.id.profilename_et, "Work");
        chooseTime(9, 17);
        toggleDay(MaterialDayPicker.Weekday.MONDAY);
        toggleDay(MaterialDayPicker.Weekday.FRIDAY);
        type(R.id.motiva_et, "Stay focused");
        // button2 opens the dialog with the app grid.
        Screens.click(activity, R.id.button2);
        Screens.checkApp(activity, "Calculator..");
        Screens.checkApp(activity, "Game..");
        Screens.checkApp(activity, "Chat..");
        // A second tap on Game unchecks it, leaving Calculator and Chat, which is why the count
        // reads 2.
        Screens.checkApp(activity, "Game..");
        assertEquals("2 Apps selected.", text(R.id.selected_tv));
        Screens.click(activity, R.id.next_btn);
        // next_btn closes the app dialog and returns to the editor.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Screens.click(activity, R.id.save_btn);

        Profile saved = profiles.read().get(0);
        assertEquals("Work", saved.getName());
        assertEquals("09:00", saved.getStartTime());
        assertEquals("17:00", saved.getEndTime());
        assertEquals("[MONDAY, FRIDAY]", saved.getBlocked_days());
        assertEquals("Stay focused", saved.getMoti_quote());
        assertEquals(0, saved.getPstatus());
        assertEquals(Arrays.asList("com.example.calc", "com.example.chat"), profileApps(saved.getId()));

        List<String> shown = Screens.shown(activity);
        // Home's card shows the name after a leading space, the 12-hour range and the app count,
        // and its own day picker has Monday and Friday checked.
        assertTrue(shown.contains(" Work"));
        assertTrue(shown.contains("9:00 AM To 5:00 PM"));
        assertTrue(shown.contains("2 Apps Disabled"));
        assertEquals(Arrays.asList(0, 4), checkedDays());
    }

    /**
     * Each call launches afresh, fills in the form without one of its fields, and expects the
     * warning with no profile stored.
     */
    private void saveNewProfile(String name, boolean withTime, boolean withDay) throws Exception {
        activity = Screens.launch();
        Screens.click(activity, R.id.new_profile);
        type(R.id.profilename_et, name);
        if (withTime) {
            chooseTime(9, 17);
        }
        if (withDay) {
            toggleDay(MaterialDayPicker.Weekday.MONDAY);
        }
        Screens.click(activity, R.id.save_btn);
        assertTrue(Screens.shown(activity).contains("It is important to fill out all fields!"));
        assertEquals(0, profiles.read().size());
    }

    @Test
    public void savingWithoutANameATimeOrADayStoresNothing() throws Exception {
        // Missing name, then missing time, then missing day.
        saveNewProfile("", true, true);
        saveNewProfile("Work", false, true);
        saveNewProfile("Work", true, false);
    }

    @Test
    public void editorIsPrefilledAndSaveReplacesTheApps() throws Exception {
        int id = Screens.saveProfile("Work", "09:00", "17:00", "[MONDAY, FRIDAY]", "Stay focused", 0,
                "com.example.calc", "com.example.chat");
        openProfile();
        assertEquals("Work", text(R.id.profilename_et));
        assertEquals("Stay focused", text(R.id.motiva_et));
        assertEquals("9:00 AM To 5:00 PM", text(R.id.time_tv));
        assertEquals("2 Apps selected.", text(R.id.selected_tv));
        assertEquals(Arrays.asList(0, 4), checkedDays());

        // Only the name and the apps change; time, days and quote keep their prefilled values.
        type(R.id.profilename_et, "Study");
        Screens.click(activity, R.id.button2);
        // Chat starts checked and Game does not, so these taps leave Calculator and Game, and the
        // save replaces the stored app list rather than adding to it.
        Screens.checkApp(activity, "Chat..");
        Screens.checkApp(activity, "Game..");
        Screens.click(activity, R.id.next_btn);
        Screens.click(activity, R.id.save_btn);

        assertEquals(1, profiles.read().size());
        Profile saved = profiles.readById(id).get(0);
        assertEquals("Study", saved.getName());
        assertEquals("09:00", saved.getStartTime());
        assertEquals("17:00", saved.getEndTime());
        assertEquals("[MONDAY, FRIDAY]", saved.getBlocked_days());
        assertEquals(Arrays.asList("com.example.calc", "com.example.game"), profileApps(id));
    }

    @Test
    public void disableButtonDisablesAndEnablesTheProfile() throws Exception {
        int id = Screens.saveProfile("Work", "09:00", "17:00", "[MONDAY]", "", 0, "com.example.calc");
        openProfile();
        Screens.click(activity, R.id.disable_btn);
        assertEquals(1, profiles.readById(id).get(0).getPstatus());
        assertTrue(Screens.shown(activity).contains("Profile status changed!"));

        // Home then shows the profile as Disabled.
        Screens.click(activity, R.id.home_btn);
        assertTrue(Screens.shown(activity).contains("Disabled"));

        Screens.click(activity, R.id.card_view);
        assertEquals("Enable", text(R.id.disable_btn));
        Screens.click(activity, R.id.disable_btn);
        assertEquals(0, profiles.readById(id).get(0).getPstatus());
        assertEquals("Disable", text(R.id.disable_btn));
        // Lets the Snackbar from the previous change run out, so the third click starts with none
        // on screen.
        Screens.runOutSnackbar(activity);

        Screens.click(activity, R.id.disable_btn);
        assertEquals(1, profiles.readById(id).get(0).getPstatus());
        assertEquals("Enable", text(R.id.disable_btn));
    }

    @Test
    public void deleteRemovesTheProfileAndItsAppsOnlyOnYes() throws Exception {
        int id = Screens.saveProfile("Work", "09:00", "17:00", "[MONDAY]", "", 0, "com.example.calc");
        openProfile();
        Screens.click(activity, R.id.delete_btn);
        // No keeps both the profile and its app row.
        Screens.clickDialogButton(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, profiles.readById(id).size());
        assertEquals(1, profileApps(id).size());

        Screens.click(activity, R.id.delete_btn);
        Screens.clickDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, profiles.readById(id).size());
        // Yes deletes the profile's app rows along with it, and Home goes back to its empty text.
        assertEquals(0, profileApps(id).size());
        assertTrue(Screens.shown(activity).contains("No profile yet."));
    }
}
