/*
 * Drives the app under Robolectric like a user: it installs fake packages, seeds locks and
 * profiles through the real Dao and ProfileDao, shifts the default time zone, and launches from
 * the launcher intent. Every action goes through click, which calls settle so queued main-thread
 * work and layout finish before the next read. Reads walk the latest showing dialog first and then
 * the activity, so text and id lookups favour the dialog on top. shown also lets a visible
 * Snackbar run out, so later reads start without it.
 */
package com.torvelin.wzlimitdistraction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.dao.ProfileDao;
import com.torvelin.wzlimitdistraction.model.Profile;
import com.torvelin.wzlimitdistraction.model.UserApps;
import com.torvelin.wzlimitdistraction.utils.OtherTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Test helper: starts the app as its launcher does and reads what the screen shows. */
public class Screens {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a user or system app with a label and an icon. */
    public static void install(String pkg, CharSequence label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // InstantTest expects packages with FLAG_SYSTEM to be left out of the app grid.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The same red ColorDrawable for every package gives tests a drawable type to check for.
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.RED));
    }

    /** Saves an instant lock of an app that started minutesAgo minutes ago. */
    public static void lock(String pkg, String name, int minutesAgo, int minutes) {
        UserApps app = new UserApps();
        app.setPkg(pkg);
        app.setName(name);
        // A fresh instant lock holds its full length in both counts.
        app.setStartDuration(minutes);
        app.setActiveDuration(minutes);
        app.setStartTime(new OtherTools().get24Time(-minutesAgo));
        new Dao(app(), app).saveApp();
    }

    /** Saves a profile with its apps and returns its id. */
    public static int saveProfile(String name, String start, String end, String days, String quote, int status, String... pkgs) {
        Profile profile = new Profile();
        profile.setName(name);
        profile.setStartTime(start);
        profile.setEndTime(end);
        profile.setBlocked_days(days);
        profile.setMoti_quote(quote);
        profile.setPstatus(status);
        // save returns the new row id, cast to int; each app row then points back to the profile
        // through profileID.
        int id = (int) new ProfileDao(profile, app()).save();
        for (String pkg : pkgs) {
            UserApps app = new UserApps();
            app.setPkg(pkg);
            app.setProfileID(id);
            new Dao(app(), app).saveApp();
        }
        return id;
    }

    /** Sets a default time zone in which it is noon now, away from the wrap at midnight. */
    public static void noon() {
        at(12, 0);
    }

    /** Sets a default time zone in which it is hour:minute now. */
    public static void at(int hour, int minute) {
        // msOfDay is the current UTC time of day; at 10:00 UTC it is 36,000,000.
        long msOfDay = System.currentTimeMillis() % (24 * 3600 * 1000L);
        // The raw offset is the target time of day minus the UTC time of day, which moves local
        // time to hour:minute; for 12:00 while it is 10:00 UTC that is 43,200,000 - 36,000,000 =
        // +7,200,000 ms. The result can be negative and can reach nearly a full day either way.
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - msOfDay), "At"));
    }

    /** Starts the activity that the manifest's launcher intent names. */
    public static Activity launch() throws ClassNotFoundException {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class is resolved by name from the launcher intent's component, so the test follows
        // the manifest rather than naming MainActivity.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        settle(activity);
        return activity;
    }

    /** Runs what is queued on the main thread and lays out what is on screen. */
    public static void settle(Activity activity) {
        // Three rounds are run, so work posted during one round's idle or layout, such as a dialog
        // shown from a callback, also runs and is laid out.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            layout(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                layout(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void layout(View root) {
        // A fixed 1080 by 1920 exact size forces a layout pass, which list and grid views need
        // before they create their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The shown views under view, depth first. */
    private static void walk(View view, List<View> views) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** The shown views: the latest dialog's, while it shows, then the activity's. */
    private static List<View> views(Activity activity) {
        List<View> views = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The dialog's views come first, so find and shown give it priority over the activity
            // behind it.
            walk(dialog.getWindow().getDecorView(), views);
        }
        walk(activity.getWindow().getDecorView(), views);
        return views;
    }

    /** The texts on screen, the dialog's first. */
    public static List<String> shown(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity)) {
            // Empty texts are skipped, so blank fields do not appear in the list.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        // This runs after the texts are collected, so the returned list still holds a Snackbar's
        // message while later reads no longer see it.
        runOutSnackbar(activity);
        return texts;
    }

    /** Lets a Snackbar on screen run out: LENGTH_LONG's 2750 ms, and 250 ms to slide in and out. */
    public static void runOutSnackbar(Activity activity) {
        if (find(activity, Snackbar.SnackbarLayout.class) != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250 + 2750 + 250));
            // Lays the screen out again without the Snackbar's view.
            settle(activity);
        }
    }

    /** A view on screen by id, the dialog's first. */
    public static <T extends View> T find(Activity activity, int id) {
        for (View view : views(activity)) {
            if (view.getId() == id) {
                // The cast is unchecked: a wrong T fails only where the caller uses the result.
                // When no shown view has the id, the method returns null.
                return (T) view;
            }
        }
        return null;
    }

    /** The first view of a type on screen, the dialog's first. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        for (View view : views(activity)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    public static void click(Activity activity, View view) {
        view.performClick();
        settle(activity);
    }

    public static void click(Activity activity, int id) {
        click(activity, find(activity, id));
    }

    /** Clicks a button of the latest dialog, e.g. DialogInterface.BUTTON_POSITIVE. */
    public static void clickDialogButton(Activity activity, int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The support and platform AlertDialog classes each have their own getButton, so the
        // dialog's class decides which one is called; any other dialog type fails the cast.
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        click(activity, button);
    }

    /** The check box beside an app's label in the grid on screen. */
    public static CheckBox appCheckBox(Activity activity, String label) {
        for (View view : views(activity)) {
            if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
                // The label and its check box are taken to share a parent in the grid item; the
                // first CheckBox among that parent's children is returned.
                ViewGroup item = (ViewGroup) view.getParent();
                for (int i = 0; i < item.getChildCount(); i++) {
                    if (item.getChildAt(i) instanceof CheckBox) {
                        return (CheckBox) item.getChildAt(i);
                    }
                }
            }
        }
        // The message lists the texts on screen to show which labels were there; because it calls
        // shown, it also lets any Snackbar run out.
        throw new AssertionError("no app " + label + " in " + shown(activity));
    }

    /** Taps the check box beside an app's label in the grid on screen. */
    public static void checkApp(Activity activity, String label) {
        click(activity, appCheckBox(activity, label));
    }
}
