/*
 * A process-wide holder for a COptions object, a fixed temp folder name and a debug flag;
 * getOptions returns null until the constructor has run, directly or through getInstance.
 */
package com.selrino.gifmaker.Classes;

public class CCommons {
    private static CCommons mInstance;
    private static COptions mOptions;

    public static CCommons getInstance() {
        if (mInstance == null) mInstance = new CCommons();
        return mInstance;
    }

    public CCommons() {
        mInstance = this;
        mOptions = new COptions();
    }

    public static boolean isDebug() {
        return false;
    }

    public static String getDirectoryName() {
        return "/GIFMakerCamera/temp/";
    }

    public static COptions getOptions() {
        return mOptions;
    }

}
