package com.download.core;

import android.content.Context;

/**
 * The download library's settings: the timeout and retry count that a request takes when it sets
 * none of its own, the folder a request without one writes into, and whether a retry goes on from
 * the bytes already written. init sets them once at start; until then the defaults hold.
 */
public class DownloadConfig {
    public static final int DEFAULT_CONNECT_TIMEOUT = 20000;
    public static final int DEFAULT_MAX_RETRIES = 2;

    private static DownloadConfig instance = newBuilder().build();

    public final int connectTimeout;
    public final int maxRetries;
    public final boolean resumeEnabled;
    public String folder;

    private DownloadConfig(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.maxRetries = builder.maxRetries;
        this.resumeEnabled = builder.resumeEnabled;
    }

    public static DownloadConfig get() {
        return instance;
    }

    /**
     * Takes the settings in use from now on; a request without a folder writes into the app's
     * files folder.
     */
    public static void init(Context context, DownloadConfig config) {
        config.folder = context.getFilesDir().getAbsolutePath();
        instance = config;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int connectTimeout() {
        return connectTimeout;
    }

    public int maxRetries() {
        return maxRetries;
    }

    public String folder() {
        return folder;
    }

    public boolean resumeEnabled() {
        return resumeEnabled;
    }

    public static class Builder {
        int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        int maxRetries = DEFAULT_MAX_RETRIES;
        boolean resumeEnabled;

        /**
         * With resume on, a try after a broken transfer asks the server only for the rest of the
         * file and writes it after the bytes already there.
         */
        public Builder setResumeEnabled(boolean resumeEnabled) {
            this.resumeEnabled = resumeEnabled;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
