package com.yourelink.yellibbaselibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the yourelink base library's bitmap helpers (that library is not served).
 */
public class YELBitmap {
    /**
     * Decodes pPath sampled down by powers of two while the result still covers pWidth×pHeight;
     * null when the file is no image.
     */
    public static Bitmap getResizedBitmap(String pPath, int pWidth, int pHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pPath, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= pWidth
                && options.outHeight / (options.inSampleSize * 2) >= pHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pPath, options);
    }

    /**
     * Writes pBitmap as a PNG to the file that pUri names; false when it cannot be written.
     */
    public static boolean saveBitmap(Context pContext, Bitmap pBitmap, Uri pUri) {
        try (FileOutputStream out = new FileOutputStream(pUri.getPath())) {
            return pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
