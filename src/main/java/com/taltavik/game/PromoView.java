package com.taltavik.game;

/**
 * Minimal view contract for promo widgets: position, size, scale and visibility.
 */
public interface PromoView {
    public void setScale(float scale);

    public void setVisible(boolean visible);

    public int getWidth();

    public int getHeight();

    public boolean isVisible();

    public float getX();

    public float getY();

}
