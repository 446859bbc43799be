/*
 * Tests the home screen's start-up checks and its two protection switches by driving the app
 * through Screens. Results are read from the myPref preferences, the queue of started services and
 * the latest Toast. Robolectric gives each test a fresh application, so prefs starts empty; the
 * delete switch test relies on that.
 */
package com.torvelin.wzlimitdistraction.fragments;

import static com.torvelin.wzlimitdistraction.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Switch;

import com.torvelin.wzlimitdistraction.R;
import com.torvelin.wzlimitdistraction.Screens;
import com.torvelin.wzlimitdistraction.utils.MonitorService;
import com.torvelin.wzlimitdistraction.utils.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Uses the same name and mode as the screen's preferences, so the test reads what the screen
     * wrote.
     */
    SharedPreferences prefs = app().getSharedPreferences("myPref", Context.MODE_PRIVATE);

    private void assertStarted(Class<?> service) {
        // getNextStartedService pops the queue, so consecutive calls check MonitorService and then
        // TimerService in the order they were started.
        assertEquals(service.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutUsageAccessGrantStartsTheServicesAndOpensTheSettings() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        int uid = app().getPackageManager().getApplicationInfo(app().getPackageName(), 0).uid;
        // MODE_IGNORED for GET_USAGE_STATS on the app's own uid makes the app see usage access as
        // not granted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app().getPackageName(), AppOpsManager.MODE_IGNORED);

        Activity activity = Screens.launch();
        assertTrue(Screens.shown(activity).get(0).startsWith("The app will need usage access in order to work."));
        // No service starts until the dialog's positive button is pressed, and that press then
        // also opens the usage access settings.
        assertNull(shadowOf(app()).getNextStartedService());

        Screens.clickDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
        assertStarted(MonitorService.class);
        assertStarted(TimerService.class);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void withUsageAccessLaunchStartsTheServicesUnlessMonitorServiceRuns() throws Exception {
        Screens.launch();
        assertStarted(MonitorService.class);
        assertStarted(TimerService.class);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), MonitorService.class);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // With MonitorService reported as running, the second launch starts neither service.
        shadowOf(manager).setServices(Collections.singletonList(running));
        Screens.launch();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    private void savePassword(Activity activity, String password) {
        ((EditText) Screens.find(activity, R.id.setpwd_edt)).setText(password);
        Screens.clickDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void passwordSwitchSetsAPasswordThenTurnsProtectionOffAndOn() throws Exception {
        Activity activity = Screens.launch();
        Switch protection = Screens.find(activity, R.id.password_switch);

        Screens.click(activity, protection);
        // A two-letter password is refused and nothing is stored; three letters is the shortest
        // accepted.
        savePassword(activity, "ab");
        assertEquals("Password field should not be left blank or password should be 3 or more characters.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("appm_pwd", ""));

        Screens.click(activity, protection);
        savePassword(activity, "abc");
        assertEquals("Password created: abc", ShadowToast.getTextOfLatestToast());
        assertEquals("abc", prefs.getString("appm_pwd", ""));
        assertTrue(prefs.getBoolean("switchPos", false));

        // Once a password is saved, the switch shows no dialog and only flips switchPos: off here,
        // then on again with the next click.
        Screens.click(activity, protection);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You already have a password set", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("switchPos", true));
        Screens.click(activity, protection);
        assertTrue(prefs.getBoolean("switchPos", false));
    }

    private Activity comeBackWithProtection(String password) throws Exception {
        // commit writes synchronously, so the launch below already sees the password and
        // protection turned on.
        prefs.edit().putString("appm_pwd", "abc").putBoolean("switchPos", true).commit();
        Activity activity = Screens.launch();
        // Leaving for Instant and coming back to Home is what brings up the password dialog.
        Screens.click(activity, R.id.instant_btn);
        Screens.click(activity, R.id.home_btn);
        assertTrue(Screens.shown(activity).contains("Enter your password:"));
        Screens.find(activity, EditText.class).setText(password);
        Screens.clickDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    @Test
    public void comingBackWithProtectionAsksForThePassword() throws Exception {
        // A wrong password finishes the activity; the right one keeps it open and sets
        // isPwdCorrect.
        assertTrue(comeBackWithProtection("wrong").isFinishing());
        assertFalse(comeBackWithProtection("abc").isFinishing());
        assertTrue(prefs.getBoolean("isPwdCorrect", false));
    }

    @Test
    public void deleteSwitchOnlyShowsThePremiumNotice() throws Exception {
        Activity activity = Screens.launch();

        Screens.click(activity, R.id.delete_switch);

        assertEquals("Purchase premium version", ShadowToast.getTextOfLatestToast());
        // The delete switch writes nothing to prefs.
        assertEquals(0, prefs.getAll().size());
    }
}
