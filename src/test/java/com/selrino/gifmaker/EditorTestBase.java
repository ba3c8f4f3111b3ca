package com.selrino.gifmaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.DrawableInflater;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.graphics.drawable.AnimationScaleListDrawable;
import com.selrino.gifmaker.Classes.CCommons;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor as the app does, from the launcher, and makes real image files.
 */
public abstract class EditorTestBase {
    /** The editor that openEditor opened last. */
    static ActivityController<EditorActivity> sEditor;

    @Before
    public void resetSharedState() throws NoSuchMethodException {
        // AppCompat 23's TintResources resolves drawables inflated by class name (the progress
        // dialogs' spinner) with the JVM's class loader, which is not Robolectric's: give the
        // inflater the sandbox's class up front.
        HashMap<String, Constructor<?>> constructors = ReflectionHelpers.getStaticField(DrawableInflater.class, "CONSTRUCTOR_MAP");
        constructors.put(AnimationScaleListDrawable.class.getName(), AnimationScaleListDrawable.class.getConstructor());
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
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btnEditor).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        sEditor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        idle();
        return sEditor.get();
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

    /**
     * Taps pPosition in the menu that the add action shows.
     */
    static void clickAddMenu(EditorActivity pEditor, int pPosition) {
        shadowOf(pEditor).clickMenuItem(R.id.action_add);
        idle();
        DialogFragment menu = (DialogFragment) pEditor.getSupportFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG);
        ((ViewGroup) menu.getView()).getChildAt(pPosition).performClick();
        idle();
    }

    /**
     * Picks pImages from the add menu; the picker answers with their file Uris.
     */
    static void addImages(EditorActivity pEditor, File... pImages) {
        clickAddMenu(pEditor, 1);
        ShadowActivity.IntentForResult request = shadowOf(pEditor).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        Uri[] uris = new Uri[pImages.length];
        for (int i = 0; i < pImages.length; i++) {
            uris[i] = Uri.fromFile(pImages[i]);
        }
        shadowOf(pEditor).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("nl.changer.changer.nl.polypicker.extra.selected_image_uris", uris));
        idle();
    }
}
