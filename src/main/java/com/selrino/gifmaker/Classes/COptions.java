/*
 * Holds frame size, delay, repeat and quality settings, which the decoder and encoder read through
 * getOptions.
 */
package com.selrino.gifmaker.Classes;

public class COptions {
    public int  width;
    public int  height;
    public int  delay;
    public int  repeat;
    public int  quality;

    public COptions()
    {
        width = 640;
        height = 480;
        delay = 200;
        repeat = 0;
        quality = 50;
    }
}
