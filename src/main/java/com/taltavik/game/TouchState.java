package com.taltavik.game;

import com.taltavik.engine.Bitmap;

class TouchState {
    /**
     * Single shared instance holding the latest touch position and its listener.
     */
    public static TouchState INSTANCE = new TouchState();

    public Bitmap listener;
    public float touchX;
    public float touchY;
}
