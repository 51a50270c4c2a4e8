package com.taltavik.game;

/**
 * Floating hud text that rises from startY to endY at speed pixels per frame, fading as it goes.
 */
public class Message {
    public String text;
    public float x, y, startY, endY, speed;

    public Message(String text, float x, float startY, float endY, float speed) {
        this.text = text;
        this.x = x;
        this.y = startY;
        this.startY = startY;
        this.endY = endY;
        this.speed = speed;
    }

    /**
     * Moves one frame; returns true once the end is reached.
     */
    public boolean update() {
        y -= speed;
        return y <= endY;
    }

    public int alpha() {
        // Linear from 255 at startY to 0 at endY. For example, startY 100, endY 40 and y 70 give
        // 127. Past endY the value turns negative.
        return (int) (255 * (y - endY) / (startY - endY));
    }
}
