/*
 * Starts the app the way the launcher does, prints every text on the first screen, and checks that
 * it is a MainActivity showing the home texts for an empty database: the no-profile notice plus
 * the lock and protection controls.
 */
package com.torvelin.wzlimitdistraction;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The README's start command runs this test: it prints what the first screen shows. */
    @Test
    public void launcherIntentShowsHome() throws Exception {
        Activity activity = Screens.launch();
        List<String> shown = Screens.shown(activity);
        // The texts are printed before the asserts, so the output appears even when one of them
        // fails.
        for (String text : shown) {
            System.out.println(text);
        }
        assertTrue(activity instanceof MainActivity);
        assertTrue(shown.contains("No profile yet."));
        assertTrue(shown.contains("Instant lock"));
        assertTrue(shown.contains("New profile"));
        assertTrue(shown.contains("Password protection"));
        assertTrue(shown.contains("Delete protection"));
    }
}
