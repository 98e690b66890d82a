package com.download;

/**
 * Told on the main thread when a download's transfer starts.
 */
public interface Callback {
    void onStart();
}
