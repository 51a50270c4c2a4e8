/*
 * No-argument callback that SoundPlayer calls after a sound's configured delay.
 */
package com.taltavik.engine;

public interface CompletionListener {
    void onComplete();
}
