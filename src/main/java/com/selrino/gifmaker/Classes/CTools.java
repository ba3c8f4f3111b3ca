package com.selrino.gifmaker.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import nl.changer.polypicker.ImagePickerActivity;

/**
 * File names, pickers and screen rotation shared by the decoder, the adapter and the screens.
 */
public class CTools {
    private static CTools mInstance;
    private static int mFileCounter = 0;

    public static CTools getInstance() {
        if (mInstance == null) mInstance = new CTools();
        return mInstance;
    }

    /**
     * Adds the "file://" scheme to a path; a name that already has it is returned as it is.
     */
    public static String toFilename(String pFilename) {
        return pFilename.startsWith("file://") ? pFilename : "file://" + pFilename;
    }

    /**
     * A file Uri gives its path; any other Uri gives its MediaStore DATA column.
     */
    public static String getPath(Context pContext, Uri pUri) {
        if (pUri.getScheme() == null || "file".equals(pUri.getScheme())) {
            return pUri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = pContext.getContentResolver().query(pUri, projection, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
        } finally {
            cursor.close();
        }
    }

    /**
     * A file in pFolder under external storage that no earlier call has given, named pName (when
     * not null), a running number and pExtension. The folder is made when missing.
     */
    public static File getNextFileName(Context pContext, String pFolder, String pName, String pExtension) {
        File folder = new File(Environment.getExternalStorageDirectory(), pFolder);
        folder.mkdirs();
        File file;
        do {
            file = new File(folder, (pName == null ? "" : pName) + System.currentTimeMillis() + "_" + mFileCounter++ + pExtension);
        } while (file.exists());
        return file;
    }

    /**
     * Scales pBitmap down to fit within pWidth×pHeight, keeping its aspect ratio; a bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap smartResizeBitmap(Bitmap pBitmap, int pWidth, int pHeight) {
        float scale = Math.min((float) pWidth / pBitmap.getWidth(), (float) pHeight / pBitmap.getHeight());
        if (scale >= 1) {
            return pBitmap;
        }
        return Bitmap.createScaledBitmap(pBitmap, Math.max(1, Math.round(pBitmap.getWidth() * scale)),
                Math.max(1, Math.round(pBitmap.getHeight() * scale)), true);
    }

    public static void pickImages(Activity pActivity) {
        pActivity.startActivityForResult(new Intent(pActivity, ImagePickerActivity.class), 0);
    }

    public static void pickVideo(Activity pActivity) {
        pActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 1);
    }

    public static void pickGIF(Activity pActivity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/gif");
        pActivity.startActivityForResult(intent, 2);
    }

    /**
     * Holds the activity in its current orientation until unlockScreenRotation.
     */
    public static void lockScreenRotation(Context pContext) {
        boolean portrait = pContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        ((Activity) pContext).setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void unlockScreenRotation(Context pContext) {
        ((Activity) pContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Deletes the files of the temp folder (CCommons.getDirectoryName()).
     */
    public void clearTempFiles(Context pContext) {
        File[] files = new File(Environment.getExternalStorageDirectory(), CCommons.getDirectoryName()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
