/*
 * Robolectric tests of TimerService that read its results back through Dao. Each test sets the
 * clock with Screens, seeds locks with Screens.lock and creates the service. It then idles the
 * main looper, optionally advancing it in 10-second steps, to run the service's passes. Dao.read
 * then shows which locks were kept, removed or given a new active duration. assertAbout allows one
 * minute of slack, because real time passes between seeding a lock and the pass that writes it.
 */
package com.torvelin.wzlimitdistraction.utils;

import static com.torvelin.wzlimitdistraction.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvelin.wzlimitdistraction.Screens;
import com.torvelin.wzlimitdistraction.dao.Dao;
import com.torvelin.wzlimitdistraction.model.UserApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {
    TimeZone zone = TimeZone.getDefault();
    Dao dao;

    @Before
    public void setUp() {
        Screens.noon();
        // A Dao over the app context and a fresh UserApps, used only to read and zero the stored
        // locks.
        dao = new Dao(app(), new UserApps());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private int minutesLeft(String pkg) {
        // Reads the first stored row; it throws if the service has already removed that package's
        // lock.
        return dao.read(pkg).get(0).getActiveDuration();
    }

    private void assertAbout(int expected, int actual) {
        // Accepts the exact value or one less; for an expected 65, both 65 and 64 pass.
        assertTrue(actual + " for " + expected, actual == expected || actual == expected - 1);
    }

    @Test
    public void writesMinutesLeftOfEveryLockOnTheSixthPass() {
        Screens.lock("com.example.calc", "Calculator", 0, 65);
        Screens.lock("com.example.chat", "Chat", 0, 130);
        // Both stored values are set to 0, so a nonzero reading later proves the service wrote
        // them.
        dao.update("com.example.calc", 0);
        dao.update("com.example.chat", 0);

        Robolectric.buildService(TimerService.class).create();
        // Idling runs the first pass, and the loop runs passes two to five 10 s apart; none of
        // them writes, so the value is still 0.
        shadowOf(Looper.getMainLooper()).idle();
        for (int pass = 2; pass <= 5; pass++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals(0, minutesLeft("com.example.calc"));

        // The sixth pass, 50 s after the first, writes minutes left for every lock, here about 65
        // and 130.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertAbout(65, minutesLeft("com.example.calc"));
        assertAbout(130, minutesLeft("com.example.chat"));
    }

    @Test
    public void removesALockOnceLessThanAMinuteIsLeft() {
        // Arguments 30 and 30 leave under a minute, so the first pass must delete this row but
        // keep the 0 to 60 lock.
        Screens.lock("com.example.done", "Done", 30, 30);
        Screens.lock("com.example.hour", "Hour", 0, 60);

        Robolectric.buildService(TimerService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, dao.read("com.example.done").size());
        assertEquals(1, dao.read("com.example.hour").size());
    }

    @Test
    public void keepsALockThatRunsPastMidnight() {
        Screens.at(23, 30);
        // At 23:30, a lock given 10 and 60 ends after midnight, yet the first pass must keep it.
        Screens.lock("com.example.night", "Night", 10, 60);

        Robolectric.buildService(TimerService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, dao.read("com.example.night").size());
    }

    @Test
    public void destroyStopsTheCountdown() {
        // Destroyed right after create, before the lock exists, so no later pass may remove the
        // lock even after 10 s of idling.
        Robolectric.buildService(TimerService.class).create().destroy();
        Screens.lock("com.example.done", "Done", 30, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(1, dao.read("com.example.done").size());
    }
}
