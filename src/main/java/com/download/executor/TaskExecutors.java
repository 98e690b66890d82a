package com.download.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The threads of the download library: worker threads that transfer the files (taking the queued
 * downloads in their order) and the main thread, where every listener is told.
 */
public final class TaskExecutors {
    private static TaskExecutors instance;
    private final Pool pool = new Pool();

    private TaskExecutors() {
    }

    public static synchronized TaskExecutors get() {
        if (instance == null) {
            instance = new TaskExecutors();
        }
        return instance;
    }

    public Pool pool() {
        return pool;
    }

    public static final class Pool {
        private static final int WORKERS = 3;
        private final ThreadPoolExecutor downloads = new ThreadPoolExecutor(WORKERS, WORKERS, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), runnable -> {
            Thread thread = new Thread(runnable, "download");
            thread.setDaemon(true);
            return thread;
        });
        private final Executor mainThread = command -> new Handler(Looper.getMainLooper()).post(command);

        /** Runs on the main thread. */
        public Executor executor() {
            return mainThread;
        }

        /** Runs downloads on the worker threads; queued tasks must be Comparable. */
        public ThreadPoolExecutor downloads() {
            return downloads;
        }
    }
}
