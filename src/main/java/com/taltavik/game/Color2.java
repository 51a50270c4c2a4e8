/*
 * Plain mutable RGBA value; the channels are stored as given, with no clamping.
 */
package com.taltavik.game;

/**
 * A colour with 0-255 channels.
 */
public class Color2 {
    /**
     * All channels are zero, so this is fully transparent black.
     */
    public static final Color2 CLEAR = new Color2(0, 0, 0, 0);

    public int red, green, blue, alpha;

    public Color2(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
