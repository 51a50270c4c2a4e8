package com.taltavik.game;

/**
 * Minimal view contract for focus targets: centre, size, scale and focus on/off.
 */
public interface PromoView {
    public void setFocusScale(float scale);

    public void onFocusChanged(boolean focused);

    public int getFocusX();

    public int getFocusY();

    public boolean isFocusDisabled();

    public float getFocusWidth();

    public float getFocusHeight();

}
