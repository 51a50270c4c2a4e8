package com.taltavik.game;

import com.taltavik.engine.Bitmap;

class Glyph {
    /**
     * Single shared instance that stands for a tab.
     */
    public static Glyph TAB = new Glyph();

    /**
     * A glyph whose fields are never set, such as TAB, has a null bitmap and zero advance.
     */
    public Bitmap bitmap;
    public float advance;
    public float offsetY;
}
