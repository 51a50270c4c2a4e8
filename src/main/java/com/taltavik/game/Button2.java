/*
 * A rectangular on-screen button that stores its center, derives integer edges from it and reports
 * those edges to the focus system through PromoView. Its focus-scale and focus-change hooks do
 * nothing.
 */
package com.taltavik.game;

import com.taltavik.engine.GameEventListener;

public class Button2 implements PromoView {
    public int width, height;
    protected int left, right, bottom, top;
    protected float centerX, centerY;

    public boolean enabled;
    public String text;
    private short mode;
    public float scale = 1.0f;
    private float widthScale = 1;
    private float heightScale = 1;

    protected int index;
    protected GameEventListener action;

    protected Button2(int index){
        this.index = index;
        action = null;
    }

    public static Button2 create(int index, String text, int x, int y, int width, int height){
        Button2 b = new Button2(index);
        // Width and height are assigned before setPosition because the edges are computed from
        // them at that moment; changing width later leaves the edges stale until setPosition runs
        // again.
        b.width = width;
        b.height = height;
        b.setPosition(x, y);
        b.mode = 3;
        b.enabled = true;
        b.text = text;

        return b;
    }

    public boolean contains(int x, int y){
        // Edges are exclusive: with center 200 and width 100, left is 150 and right is 250, so x =
        // 150 and x = 250 both miss.
        return x > left && x < right
                && y > bottom && y < top;
    }

    public void setPosition(float centerX, float centerY){
        this.centerX = centerX;
        this.centerY = centerY;
        // width / 2 is integer division, so an odd width loses a pixel: width 101 gives a half of
        // 50 on each side.
        left = (int)(centerX - width / 2);
        right = (int)(centerX + width / 2);
        bottom = (int)(centerY - height / 2);
        top = (int)(centerY + height / 2);
    }

    public float getCenterX(){
        return centerX;
    }

    public float getCenterY(){
        return centerY;
    }

    public int getLeft(){
        return left;
    }

    public int getRight(){
        return right;
    }

    public int getBottom(){
        return bottom;
    }

    public int getTop(){
        return top;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + index;
    }

    @Override
    public int getFocusX() {
        return (int) getCenterX();
    }

    @Override
    public int getFocusY() {
        return (int) getCenterY();
    }

    @Override
    public boolean isFocusDisabled() {
        return false;
    }

    @Override
    public void setFocusScale(float scale) {
    }

    @Override
    public void onFocusChanged(boolean color) {
    }

    @Override
    public float getFocusWidth() {
        // widthScale and heightScale stay 1 in this class, so the focus size is just the edge
        // span.
        return (getRight() - getLeft()) * widthScale;
    }

    @Override
    public float getFocusHeight() {
        return (getTop() - getBottom()) * heightScale;
    }
}
