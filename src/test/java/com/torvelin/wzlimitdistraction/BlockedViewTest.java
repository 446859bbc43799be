/*
 * Opens BlockedView with an intent that names a blocked package, then checks what it shows and
 * what its exit button does. Each show call first installs the package with a red ColorDrawable
 * icon, so the icon check can test the drawable's type. Passing null leaves out the quote extra,
 * which exercises the built-in default text.
 */
package com.torvelin.wzlimitdistraction;

import static com.torvelin.wzlimitdistraction.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockedViewTest {

    private BlockedView show(String quote) {
        Screens.install("com.example.calc", "Calculator", false);
        Intent intent = new Intent(app(), BlockedView.class).putExtra("app_pkg", "com.example.calc");
        // The extra is put only when a quote is given, so show(null) sends no custom_quote key at
        // all.
        if (quote != null) {
            intent.putExtra("custom_quote", quote);
        }
        return Robolectric.buildActivity(BlockedView.class, intent).setup().get();
    }

    @Test
    public void showsTheAppIconAndTheGivenOrDefaultQuote() {
        BlockedView view = show("Stay focused");
        assertTrue(((ImageView) view.findViewById(R.id.blocked_app_icon)).getDrawable() instanceof ColorDrawable);
        assertEquals("Stay focused", ((TextView) view.findViewById(R.id.custom_quote)).getText().toString());

        view = show(null);
        assertEquals("Victory is reserved for those who are willing to pay it's price",
                ((TextView) view.findViewById(R.id.custom_quote)).getText().toString());
    }

    @Test
    public void exitGoesToTheHomeScreenAndCloses() {
        BlockedView view = show(null);

        view.findViewById(R.id.exit_btn).performClick();

        // getNextStartedActivity pops a queue, so only the intent sent by the exit click is
        // examined; the test also expects BlockedView to finish itself.
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(view.isFinishing());
    }
}
