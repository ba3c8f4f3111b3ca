/*
 * Starts the app's screens from a Context that must be an Activity, because of the casts. Methods
 * that return a screen return whatever that class's static getInstance holds at call time, since
 * startActivity only queues the launch.
 */
package com.selrino.gifmaker.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrino.gifmaker.EditorActivity;
import com.selrino.gifmaker.PreviewActivity;
import com.selrino.gifmaker.SettingsActivity;
import com.selrino.gifmaker.SplashScreenActivity;
import com.selrino.gifmaker.VideoEditor;

public class CIntents {
    /**
     * Request code under which the splash screen's result comes back to the calling Activity.
     */
    public static final int SHOW_SPLASH_SCREEN = 0;

    public static EditorActivity showEditorScreen(Context pContext)
    {
        Intent    intent = new Intent(pContext, EditorActivity.class);
        ((Activity)pContext).startActivity(intent);
        return EditorActivity.getInstance();
    }

    public static PreviewActivity showGIFPreview(Context pContext, String filePath)
    {
        Intent    intent = new Intent(pContext, PreviewActivity.class);
        // The preview receives a path normalised by toFilename under the filePath extra.
        // showVideoEditor uses the same key but passes the full URI string.
        intent.putExtra("filePath", CTools.toFilename(filePath));
        ((Activity)pContext).startActivity(intent);
        return PreviewActivity.getInstance();
    }

    public static void showSplashScreen(Context pContext)
    {
        Intent  intent = new Intent(pContext, SplashScreenActivity.class);
        ((Activity)pContext).startActivityForResult(intent, SHOW_SPLASH_SCREEN);
    }

    public static SettingsActivity showSettingsScreen(Context pContext)
    {
        Intent  intent = new Intent(pContext, SettingsActivity.class);
        ((Activity)pContext).startActivity(intent);
        return SettingsActivity.getInstance();
    }

    public static VideoEditor showVideoEditor(Context pContext, Uri pUri)
    {
        Intent intent = new Intent(pContext, VideoEditor.class);
        intent.putExtra("filePath", pUri.toString());
        ((Activity)pContext).startActivity(intent);
        return VideoEditor.getInstance();
    }
}
