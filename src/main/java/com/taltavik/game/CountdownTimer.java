package com.taltavik.game;

/**
 * Frame-based timer that assumes 60 updates per second, so real time stretches when the frame rate
 * drops.
 */
public class CountdownTimer {

    private int frameCount;

    private float durationFrames;

    private boolean running;

    private boolean paused;

    boolean done = false;

    /**
     * Instantiate a new Countdown Timer of the given duration
     *
     * @param seconds The total duration of the timer IN SECONDS
     */
    public CountdownTimer(float seconds) {
        setDuration(seconds);
    }

    /**
     * Sets the duration of this timer
     *
     * @param seconds The duration of this timer
     */
    private void setDuration(float seconds) {
        durationFrames = 60.0F * seconds;
        reset();
    }

    /*
    * If the timer is running (start() has been called, and stop() has not), then increment the framecount
    * @return True if the timer reached the duration (the count starts over), false otherwise
    * */
    public boolean update() {
        if (running && !paused) {
            frameCount++;
            // Fires on the frame after the duration is reached: a 1-second timer fires on update
            // 61, then starts counting again.
            if (frameCount > durationFrames) {
                reset();
                return true;
            }
        }
        return false;
    }

    /**
     * Start the timer
     */
    public void start() {
        running = true;
        reset();
    }

    /**
     * Stop the timer
     */
    public void stop() {
        running = false;
        reset();
    }

    /**
     * Resets the timer
     */
    private void reset() {
        frameCount = 0;
    }

    /*
    * @return The amount of time (in seconds) that this timer has been counting down
    * */
    public int getElapsedSeconds() {
        // Integer division, so partial seconds are dropped: 119 frames gives 1.
        return frameCount / 60;
    }

    /**
     * @return True if start() has been called and stop() has not been called yet. False otherwise
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Returns the total duration of the timer in seconds
     *
     * @return The duration (in seconds) of the timer
     */
    public float getDurationSeconds() {
        return (durationFrames) / 60.0F;
    }
}
