/*
 * Reorders frame lists and composites two bitmaps. reverse returns a new list and leaves its input
 * alone, while addReverse and shuffle change the list they are given.
 */
package com.selrino.gifmaker.Classes;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Random;

public class CEffects {
    public static ArrayList<CItem> reverse(ArrayList<CItem> pData)
    {
        ArrayList<CItem> temp = new ArrayList<>();

        for(int idx = pData.size() - 1; idx >= 0; idx--)
        {
            temp.add(pData.get(idx));
        }
        return temp;
    }

    /**
     * Mutates and returns pData itself. For example, [a, b, c] becomes [a, b, c, c, b, a].
     */
    public static ArrayList<CItem> addReverse(ArrayList<CItem> pData)
    {
        ArrayList<CItem> temp = new ArrayList<>();

        for(int idx = pData.size() - 1; idx >= 0; idx--)
        {
            temp.add(pData.get(idx));
        }
        pData.addAll(temp);
        return pData;
    }

    /**
     * Draws items out of pData at random until it is empty. The caller's list ends up empty and
     * the returned list holds the same items.
     */
    public static ArrayList<CItem> shuffle(ArrayList<CItem> pData)
    {
        ArrayList<CItem> temp = new ArrayList<>();

        Random rnd = new Random();
        while(pData.size() > 0)
        {
            int idx = rnd.nextInt(pData.size());
            temp.add(pData.get(idx));
            pData.remove(idx);
        }

        return temp;
    }

    /**
     * Both bitmaps are drawn at the top-left corner with pOverlay on top. Anything outside width
     * by height is clipped.
     */
    public static Bitmap overlayImage(int width, int height, Bitmap b, Bitmap pOverlay)
    {
        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(b, 0f, 0f, null);
        comboImage.drawBitmap(pOverlay, 0f, 0f, null);
        return cs;
    }


}
