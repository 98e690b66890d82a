package com.download;

/**
 * Order in which queued downloads are taken by the workers.
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH
}
