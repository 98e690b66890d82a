package com.download;

/**
 * Lifecycle of a download request.
 */
public enum State {
    QUEUED,
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED
}
