/*
 * Checks the launch screen's buttons and its Back handling: Start opens EditCategory, Free and
 * More open store searches, and Back asks through a MaterialDialog.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnonex.AppTestCase;
import com.evnonex.category.EditCategory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LaunchActivityTest extends AppTestCase {

    @Test
    public void buttonsOpenTheirPagesAndBackAsksToLeave() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launch);

        launch.findViewById(R.id.btnStart).performClick();
        assertEquals(EditCategory.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        launch.findViewById(R.id.btnFree).performClick();
        // A second click right after the first starts nothing; after pass(1100) the same button
        // works again, so clicks that come closer together than that are dropped.
        assertEquals(null, shadow.getNextStartedActivity());
        pass(1100);
        launch.findViewById(R.id.btnFree).performClick();
        Intent free = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, free.getAction());
        // Free opens an ACTION_VIEW intent on a market search URI.
        assertEquals("market://search?q=pub:EXAMPLE APPS", free.getDataString());
        pass(1100);
        launch.findViewById(R.id.btnMore).performClick();
        assertEquals("market://search?q=pub:Alex+Sample", shadow.getNextStartedActivity().getDataString());

        // Back is sent straight to onKeyDown rather than through the window, and the No button of
        // the dialog it shows finishes the activity.
        launch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(latestDialog() instanceof MaterialDialog);
        withText(latestDialog().getWindow().getDecorView(), "No").performClick();
        assertTrue(launch.isFinishing());
    }
}
