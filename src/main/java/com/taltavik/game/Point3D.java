/*
 * A point with float coordinates that also holds a size, an origin and a visible flag. As a
 * PromoView, its focus point is its position plus its origin, and its focus size is its width and
 * height times the scale factors. setFocusScale ignores its argument and scale starts at 1, so the
 * focus size stays equal to width and height.
 */
package com.taltavik.game;

import com.taltavik.engine.Bitmap;

public class Point3D implements PromoView {

    public static final Point3D ORIGIN = new Point3D(0, 0, 0);
    public float x, y, z, width, height, originX, originY;
    private float scaleX = 1, scaleY = 1;
    public boolean visible;

    public Point3D() {
        x = y = z = 0;
    }

    public Point3D(float x, float y) {
        this.x = x;
        this.y = y;
        this.z = 0;
    }

    public Point3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setSizeFromImage(Bitmap image, boolean setOrigin) {
        setSize(image.getWidth(), image.getHeight(), setOrigin);
    }

    public void setSize(float width, float height, boolean setOrigin) {
        this.width = width;
        this.height = height;
        if (setOrigin) {
            // With setOrigin, the origin becomes the centre: a 64 by 32 size gives origin (32,
            // 16), so getFocusX returns x + 32.
            originX = this.width / 2;
            originY = this.height / 2;
        }
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }

    @Override
    public int getFocusX() {
        return (int) (x + originX);
    }

    @Override
    public int getFocusY() {
        return (int) (y + originY);
    }

    @Override
    public boolean isFocusDisabled() {
        return visible;
    }

    @Override
    public void onFocusChanged(boolean visible) {
    }

    @Override
    public void setFocusScale(float scale) {
    }

    @Override
    public float getFocusWidth() {
        return width * scaleX;
    }

    @Override
    public float getFocusHeight() {
        return height * scaleY;
    }
}
