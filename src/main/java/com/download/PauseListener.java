package com.download;

/**
 * Told on the main thread when a download pauses.
 */
public interface PauseListener {
    void onPause();
}
