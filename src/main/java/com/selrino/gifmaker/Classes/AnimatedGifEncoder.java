package com.selrino.gifmaker.Classes;

/**
 * Glide's GIF encoder. CDecoder passes setTransparent(-1) to mean no transparent colour, whereas
 * Glide would take -1 as white and blank every pixel near it, so -1 leaves transparency off.
 */
public class AnimatedGifEncoder extends com.bumptech.glide.gifencoder.AnimatedGifEncoder {
    @Override
    public void setTransparent(int pColor) {
        if (pColor != -1) {
            super.setTransparent(pColor);
        }
    }
}
