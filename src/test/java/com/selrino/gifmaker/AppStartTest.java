/*
 * Robolectric tests of starting the app. The launcher starts the splash screen for a result, and
 * the splash closes itself on the main looper's clock. The editor opened from the launcher shows
 * the default options, its menu state and a hint only on the first opening. EditorTestBase resets
 * the shared statics before each test.
 */
package com.selrino.gifmaker;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends EditorTestBase {

    @Test
    public void launcherShowsSplashThatClosesItselfWithoutAnAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash is taken from the for-result queue because the launcher starts it with
        // startActivityForResult.
        Intent splashIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup();
        assertEquals("Ver 1.0", ((TextView) splash.get().findViewById(R.id.tvVersion)).getText().toString());
        // Four seconds of looper time leave the splash open, and one more closes it, so its timer
        // fires after 4 s and by 5 s.
        idleFor(Duration.ofSeconds(4));
        assertFalse(splash.get().isFinishing());
        idleFor(Duration.ofSeconds(1));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void editorOpensFromLauncherWithSettingsActionsAndHintOnce() {
        EditorActivity editor = openEditor();
        assertEquals("Max Width: 640px", text(editor, R.id.tvWidth));
        assertEquals("Max Height: 480px", text(editor, R.id.tvHeight));
        assertEquals("Delay: 200 ms", text(editor, R.id.tvDelay));
        assertEquals("Repeat: Forever", text(editor, R.id.tvLoop));
        assertEquals("Quality: 50", text(editor, R.id.tvQuality));
        // Out of edit mode with no frames, add and preview show and done is hidden.
        assertTrue(editor.mMenu.findItem(R.id.action_add).isVisible());
        assertTrue(editor.mMenu.findItem(R.id.action_preview).isVisible());
        assertFalse(editor.mMenu.findItem(R.id.action_done).isVisible());
        assertEquals(0, editor.mGridView.getCount());
        assertEquals(editor.getString(R.string.done_arrange), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // After the dialogs are cleared, a null latest dialog shows that a second editor did not
        // show the hint again.
        ShadowAlertDialog.reset();
        openEditor();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
