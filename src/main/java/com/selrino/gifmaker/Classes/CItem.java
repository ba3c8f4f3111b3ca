/*
 * Pairs a frame's source file with its resized working copy, the copy used for thumbnails and for
 * encoding.
 */
package com.selrino.gifmaker.Classes;

import java.io.File;

public class CItem {
    public File filename;
    public File tempFilename;
    public CItem(File pFilename, File pTempFilename)
    {
        filename = pFilename;
        tempFilename = pTempFilename;
    }
}
