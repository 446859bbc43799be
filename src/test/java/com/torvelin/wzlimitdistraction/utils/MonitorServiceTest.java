/*
 * Robolectric tests of MonitorService that drive one poll at a time instead of waiting for its
 * timer. Each test sets the clock to noon with Screens.noon, creates the service, and then either
 * calls poll() or sends screen broadcasts. poll() cancels the service's timer, adds a fake usage
 * record for one package and runs refresher on the test thread. It then returns the activity the
 * service started, if any. The tests check that locked apps and apps in an active profile open
 * BlockedView with its extras, while other apps open nothing; that screen off, screen on and
 * destroy stop or replace the polling Timer; and that the foreground notification opens
 * MainActivity.
 */
package com.torvelin.wzlimitdistraction.utils;

import static com.torvelin.wzlimitdistraction.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torvelin.wzlimitdistraction.BlockedView;
import com.torvelin.wzlimitdistraction.MainActivity;
import com.torvelin.wzlimitdistraction.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    /**
     * Captured when JUnit builds the test instance, before setUp calls Screens.noon, so tearDown
     * can restore whatever default zone the run began with.
     */
    TimeZone zone = TimeZone.getDefault();
    ServiceController<MonitorService> controller;
    MonitorService service;
    /**
     * Starts one minute in the past, and each poll adds a second before stamping its record, so
     * every record in a test is later than the one before. For example, three polls stamp
     * now-59000, now-58000 and now-57000.
     */
    long lastUsed = System.currentTimeMillis() - 60000;
    OtherTools tools = new OtherTools();

    @Before
    public void setUp() {
        Screens.noon();
        // create() runs the service's onCreate, so the timer, refresher and foreground
        // notification that the tests read already exist when each test starts.
        controller = Robolectric.buildService(MonitorService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Cancels the service's own polling timer so its scheduled runs do not go on after the
        // test, including the fresh timer that screenOn creates.
        service.timer.cancel();
        TimeZone.setDefault(zone);
    }

    /** Brings pkg to the foreground, runs one poll of the service and returns the activity it started. */
    private Intent poll(String pkg) {
        // With the service's timer cancelled, the direct refresher.run() below is the only poll,
        // and it runs on the test thread before the started activity is read.
        service.timer.cancel();
        lastUsed += 1000;
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // Daily-interval stats with the first, last and last-used stamps all equal to lastUsed, so
        // the package counts as just used.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(lastUsed).setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).build());
        service.refresher.run();
        // Robolectric consumes and returns the next recorded startActivity intent, or null when
        // none was started; this is why tests can assertNull on poll().
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Timer.schedule throws IllegalStateException once a Timer is cancelled, so a throw means the
     * timer is cancelled. The no-op task is 60 s away, so it never runs during a test that expects
     * a live timer.
     */
    private void assertCancelled(Timer timer, boolean cancelled) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            if (cancelled) {
                fail("the timer still runs");
            }
        } catch (IllegalStateException e) {
            if (!cancelled) {
                fail("the timer is cancelled");
            }
        }
    }

    @Test
    public void instantlyLockedForegroundAppStartsBlockedView() {
        Screens.lock("com.example.calc", "Calculator", 0, 30);

        Intent started = poll("com.example.calc");

        assertEquals(BlockedView.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.calc", started.getStringExtra("app_pkg"));
    }

    @Test
    public void unlockedForegroundAppStartsNothing() {
        assertNull(poll("com.example.free"));
    }

    @Test
    public void screenOffStopsPollingAndScreenOnStartsItAgain() {
        // The original timer is kept so the test can check that screen on installs a new Timer; a
        // cancelled java.util.Timer can never be scheduled again.
        Timer polling = service.timer;
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver's
        // effect on the timer is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertCancelled(polling, true);

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(polling, service.timer);
        assertCancelled(service.timer, false);
    }

    @Test
    public void destroyStopsPollingAndTheScreenWatcher() {
        Timer polling = service.timer;
        controller.destroy();
        assertCancelled(polling, true);

        // After destroy, a screen-on broadcast must not start polling again, so the field still
        // holds the old cancelled timer.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(polling, service.timer);
    }

    @Test
    public void earlierScreenWatcherReceivesScreenOffWithoutThrowing() {
        // A receiver built on its own, outside the service, must accept screen off without an
        // exception.
        new MyReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void runsInTheForegroundWithANotificationThatOpensMainActivity() throws Exception {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("WZLimitDistraction is currently active.", notification.extras.getString(Notification.EXTRA_TEXT));

        // Firing the PendingIntent makes Robolectric record the activity start, which the next
        // assertion reads back.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileAppWithinItsHoursOnItsDayStartsBlockedViewWithTheQuote() {
        // The window runs from the offset -60 to the offset +60 around noon, and the days string
        // is a bracketed list holding only today's name. The sixth argument is 0 here, while the
        // profile named Disabled below uses 1.
        Screens.saveProfile("Work", tools.get24Time(-60), tools.get24Time(60), "[" + tools.currentDay() + "]",
                "Stay focused", 0, "com.example.game");

        Intent started = poll("com.example.game");

        assertEquals(BlockedView.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.game", started.getStringExtra("app_pkg"));
        assertEquals("Stay focused", started.getStringExtra("custom_quote"));
    }

    @Test
    public void profileHoursThatRunPastMidnightBlockBeforeMidnight() {
        // At 23:30 the offsets -30 and 90 give a window that starts before midnight and ends after
        // it, so its end time is earlier in the day than its start.
        Screens.at(23, 30);
        Screens.saveProfile("Night", tools.get24Time(-30), tools.get24Time(90), "[" + tools.currentDay() + "]",
                "", 0, "com.example.game");

        assertEquals(BlockedView.class.getName(), poll("com.example.game").getComponent().getClassName());
    }

    @Test
    public void profileAppOutsideItsHoursOnAnotherDayOrDisabledStartsNothing() {
        String today = "[" + tools.currentDay() + "]";
        // Picks MONDAY unless today is Monday, then TUESDAY, so the day is never today.
        String otherDay = today.equals("[MONDAY]") ? "[TUESDAY]" : "[MONDAY]";
        Screens.saveProfile("Later", tools.get24Time(60), tools.get24Time(120), today, "", 0, "com.example.later");
        Screens.saveProfile("Other day", tools.get24Time(-60), tools.get24Time(60), otherDay, "", 0, "com.example.other");
        Screens.saveProfile("Disabled", tools.get24Time(-60), tools.get24Time(60), today, "", 1, "com.example.off");

        // Each poll adds a new, later usage record for its own package. Every poll must start
        // nothing: the window has not begun, the day does not match, or the flag is 1.
        assertNull(poll("com.example.later"));
        assertNull(poll("com.example.other"));
        assertNull(poll("com.example.off"));
    }
}
