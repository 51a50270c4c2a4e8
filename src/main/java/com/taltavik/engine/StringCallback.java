package com.taltavik.engine;

/**
 * Receives a server response body, or null when the request failed.
 */
public interface StringCallback {
    void onResult(String msg);
}
