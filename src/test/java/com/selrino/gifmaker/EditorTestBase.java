package com.selrino.gifmaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.selrino.gifmaker.Classes.CCommons;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor as the app does, from the launcher, and makes real image files.
 */
public abstract class EditorTestBase {

    @Before
    public void resetSharedState() {
        // AsyncTasks run their background part in place; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EditorActivity.mData = null;
        EditorActivity.mGifFilename = null;
        EditorActivity.mGIFUrl = null;
        new CCommons();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration pDuration) {
        shadowOf(Looper.getMainLooper()).idleFor(pDuration);
    }

    static String text(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    /**
     * Opens the editor from the launcher's button.
     */
    static EditorActivity openEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivityForResult();
        main.findViewById(R.id.btnEditor).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    static File image(int pWidth, int pHeight, int pColor) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(pColor);
        File file = File.createTempFile("image", ".png", Environment.getExternalStorageDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
