package com.yourelink.yellibbaselibrary;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the yourelink base library's tools (that library is not served).
 */
public class YELTools {
    public static int getScreenWidth(Context pContext) {
        return pContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScaleFactor(Context pContext) {
        return pContext.getResources().getDisplayMetrics().density;
    }

    public static Uri FileToUri(File pFile) {
        return Uri.fromFile(pFile);
    }
}
