/*
 * Robolectric tests that drive the editor activity end to end. Most tests add solid-colour frames,
 * press the preview menu item and read the GIF file named by the started intent's "filePath"
 * extra, checking frame count, delays, loop count and the centre pixel of each frame. The first
 * test also runs PreviewActivity and checks that the frames play 200 ms apart. The settings test
 * fills in SettingsActivity, then checks the labels, the scaling of an added frame and the
 * encoding.
 */
package com.selrino.gifmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;

import com.selrino.gifmaker.Classes.GifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewSettingsTest extends EditorTestBase {

    @Test
    public void previewEncodesTheFramesAndPlaysThem() throws IOException {
        EditorActivity editor = openEditor();
        addImages(editor, image(40, 30, Color.RED), image(40, 30, Color.GREEN), image(40, 30, Color.BLUE));
        Intent intent = preview(editor);
        GifDecoder gif = decode(intent);
        assertEquals(3, gif.getFrameCount());
        // Expected with untouched settings; the last test shows a repeat of 0 displayed as
        // Forever.
        assertEquals(0, gif.getNetscapeLoopCount());
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            assertEquals(200, gif.getDelay(i));
            // Delay is read by index before advancing. One advance then makes getNextFrame return
            // frame i, whose centre pixel (20, 15 of 40×30) carries the frame's colour.
            gif.advance();
            assertEquals(colors[i], gif.getNextFrame().getPixel(20, 15));
        }

        // setup() runs the lifecycle through resume, so playback starts on the first, red frame.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertEquals(Color.RED, shownColor(preview));
        // Idling the main looper for one frame delay should move the view to the next frame.
        idleFor(Duration.ofMillis(200));
        assertEquals(Color.GREEN, shownColor(preview));
        idleFor(Duration.ofMillis(200));
        assertEquals(Color.BLUE, shownColor(preview));

        // A second preview with unchanged frames must name the same file, so the earlier encoding
        // is reused.
        assertEquals(intent.getStringExtra("filePath"), preview(editor).getStringExtra("filePath"));
    }

    @Test
    public void framesChangedByAnEffectAreEncodedAnew() throws IOException {
        EditorActivity editor = openEditor();
        addImages(editor, image(40, 30, Color.RED), image(40, 30, Color.GREEN));
        String first = preview(editor).getStringExtra("filePath");

        clickAddMenu(editor, 4);
        // Choosing the first entry of the dialog that the add menu opened applies the effect to
        // the frames.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Intent reversed = preview(editor);
        // Changed frames need a new file, so the path must differ from the first preview's.
        assertNotEquals(first, reversed.getStringExtra("filePath"));
        GifDecoder gif = decode(reversed);
        gif.advance();
        // After one advance the first frame is read, and it is now green: the two frames come out
        // in reverse order.
        assertEquals(Color.GREEN, gif.getNextFrame().getPixel(20, 15));
    }

    @Test
    public void previewWithoutFramesSaysSo() {
        EditorActivity editor = openEditor();
        shadowOf(editor).clickMenuItem(R.id.action_preview);
        idle();
        assertEquals("There are no frames found.", ShadowToast.getTextOfLatestToast());
        // With no frames, only a toast is shown and no activity is started.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void settingsChangeTheDisplayFramesAndEncoding() throws IOException {
        EditorActivity editor = openEditor();
        // Values go in the order width, height, delay, repeat, quality.
        editSettings(editor, "320", "240", "500", "3", "10");
        assertEquals("Max Width: 320px", text(editor, R.id.tvWidth));
        assertEquals("Max Height: 240px", text(editor, R.id.tvHeight));
        assertEquals("Delay: 500 ms", text(editor, R.id.tvDelay));
        assertEquals("Repeat: 3", text(editor, R.id.tvLoop));
        assertEquals("Quality: 10", text(editor, R.id.tvQuality));

        addImages(editor, image(1280, 720, Color.RED));
        Bitmap frame = BitmapFactory.decodeFile(EditorActivity.mData.get(0).tempFilename.getPath());
        assertEquals(320, frame.getWidth());
        // 1280×720 within 320×240 scales by min(320/1280, 240/720) = 0.25, giving 320×180.
        assertEquals(180, frame.getHeight());
        GifDecoder gif = decode(preview(editor));
        assertEquals(500, gif.getDelay(0));
        assertEquals(3, gif.getNetscapeLoopCount());

        // A blank width and a non-numeric height leave 320 and 240 in place. Repeat 0 and quality
        // 0 show as Forever and Default.
        editSettings(editor, "", "x", "500", "0", "0");
        assertEquals("Max Width: 320px", text(editor, R.id.tvWidth));
        assertEquals("Max Height: 240px", text(editor, R.id.tvHeight));
        assertEquals("Repeat: Forever", text(editor, R.id.tvLoop));
        assertEquals("Quality: Default", text(editor, R.id.tvQuality));
    }

    /**
     * Taps the settings display, types pValues into width, height, delay, repeat and quality, and
     * goes back to the editor.
     */
    private static void editSettings(EditorActivity pEditor, String... pValues) {
        pEditor.findViewById(R.id.llSettingsDisplay).performClick();
        Intent intent = shadowOf(pEditor).getNextStartedActivity();
        // The editor is paused while settings covers it and resumed afterwards. Nothing is saved
        // by a button here, so the typed values must be taken up through these lifecycle steps.
        sEditor.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        int[] fields = {R.id.etWidth, R.id.etHeight, R.id.etDelay, R.id.etRepeat, R.id.etQuality};
        for (int i = 0; i < fields.length; i++) {
            EditText field = (EditText) settings.get().findViewById(fields[i]);
            // pValues needs at least five entries; with fewer, this throws
            // ArrayIndexOutOfBoundsException.
            field.setText(pValues[i]);
        }
        settings.pause().stop().destroy();
        sEditor.resume();
    }

    private static Intent preview(EditorActivity pEditor) {
        shadowOf(pEditor).clickMenuItem(R.id.action_preview);
        idle();
        Intent intent = shadowOf(pEditor).getNextStartedActivity();
        // Fails if another activity was started; if none was, the null intent throws
        // NullPointerException.
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static GifDecoder decode(Intent pPreview) throws IOException {
        // The extra holds a Uri string, and its path part is the file on disk.
        File file = new File(Uri.parse(pPreview.getStringExtra("filePath")).getPath());
        GifDecoder gif = new GifDecoder();
        gif.read(new FileInputStream(file), (int) file.length());
        return gif;
    }

    private static int shownColor(PreviewActivity pPreview) {
        // Assumes the preview shows a BitmapDrawable; the pixel sampled is the centre of a 40×30
        // frame.
        return ((BitmapDrawable) pPreview.mImageView.getDrawable()).getBitmap().getPixel(20, 15);
    }
}
