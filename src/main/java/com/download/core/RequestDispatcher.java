/*
 * Downloads files for the library's requests. enqueue records a request by task id, marks it
 * QUEUED, stamps it with nanoTime and submits a DownloadTask to the download pool, whose priority
 * queue orders tasks by compareTo. On a worker, download marks the request RUNNING, posts onStart
 * to the main thread, deletes any earlier file and calls transfer until one try succeeds or the
 * retries run out. downloadedBytes carries over between tries, so transfer can resume when the
 * config allows it. Only the last try's outcome reaches deliverComplete or deliverError.
 */
package com.download.core;

import com.download.Callback;
import com.download.RequestError;
import com.download.State;
import com.download.executor.TaskExecutors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import app.io.file.FileSink;
import app.io.file.SeekableSink;
import app.request.DownloadRequest;

/**
 * Holds the requests in flight and runs each one on a worker: the file at the request's URL is
 * written into its directory (the configured folder when it has none) under its file name, with
 * the request's timeout, tried again up to its retry count; start,
 * progress and the result reach the listeners on the main thread.
 */
public final class RequestDispatcher {
    /**
     * Made lazily by get, which is synchronized so that racing callers share one instance.
     */
    private static RequestDispatcher instance;
    /**
     * Requests in flight, keyed by task id; the concurrent map allows callers and workers to use
     * it at once.
     */
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    private RequestDispatcher() {
    }

    public static synchronized RequestDispatcher get() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    public void enqueue(DownloadRequest request) {
        requests.put(request.getTaskId(), request);
        request.setState(State.QUEUED);
        // The stamp breaks ties between equal priorities in compareTo; nanoTime only increases
        // within a process, so the earlier enqueue sorts first.
        request.setTimestamp(System.nanoTime());
        DownloadTask task = new DownloadTask(request);
        request.setFuture(task);
        // This pool's queue is a PriorityBlockingQueue, which is why DownloadTask must be
        // Comparable.
        TaskExecutors.get().pool().downloads().execute(task);
    }

    public void remove(DownloadRequest request) {
        // Removes the entry only while the id still maps to this same request, so a newer request
        // with the same id stays.
        requests.remove(request.getTaskId(), request);
    }

    static void download(DownloadRequest request) {
        // A request cancelled while it was queued is skipped when its task comes up, and no
        // listener is told.
        if (request.getState() == State.CANCELLED) {
            return;
        }
        request.setState(State.RUNNING);
        TaskExecutors.get().pool().executor().execute(() -> {
            Callback callback = request.getCallback();
            if (callback != null) {
                callback.onStart();
            }
        });
        File file = new File(request.getDirectory() != null ? request.getDirectory() : request.getFolder(), request.getFileName());
        // Any file left from an earlier run is deleted and the count is reset, so the first try
        // never resumes from old bytes; only tries within this call can resume.
        file.delete();
        request.downloadedBytes = 0;
        // attempt counts from 0, so a retry count of 2 allows 3 tries: failures at attempts 0 and
        // 1 loop, and a failure at attempt 2 is final.
        for (int attempt = 0; ; attempt++) {
            try {
                transfer(request, file);
                request.deliverComplete();
                return;
            } catch (Exception e) {
                if (attempt >= request.getMaxRetries()) {
                    // On the final failure the partial file is removed.
                    file.delete();
                    // Only a non-success HTTP answer carries a status; timeouts and other I/O
                    // errors report 0. A null exception message becomes the text "null".
                    int code = e instanceof StatusException ? ((StatusException) e).code : 0;
                    request.deliverError(new RequestError(code, String.valueOf(e.getMessage())));
                    return;
                }
            }
        }
    }

    /**
     * One try: with resume on, only the bytes after those already written are asked for (the
     * server may answer with the whole file, which is then written from the start).
     */
    static void transfer(DownloadRequest request, File file) throws IOException {
        // With resume off, every try starts at byte 0.
        long offset = DownloadConfig.get().resumeEnabled() ? request.downloadedBytes : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getConnectTimeout());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            if (offset > 0) {
                // With 1000 bytes already written, this asks for "bytes=1000-", the rest of the
                // file.
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // Any answer other than 200 or 206 fails the try with its status code.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new StatusException(code);
            }
            // A 200 means the server sent the whole file despite any Range header, so writing
            // restarts at byte 0.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                offset = 0;
            }
            long length = connection.getContentLengthLong();
            // The total is the offset plus the length of this answer: resuming at 1000 with a
            // content length of 4000 gives 5000. An unknown length stays -1.
            request.setContentLength(length < 0 ? -1 : offset + length);
            // Reset to the offset, so after a 200 the count starts again from 0.
            request.downloadedBytes = offset;
            File folder = file.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            SeekableSink sink = FileSink.open(file);
            try (InputStream in = connection.getInputStream()) {
                // Writing begins at the offset: after the kept bytes on a resume, otherwise at the
                // start of the file.
                sink.seek(offset);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, count);
                    request.downloadedBytes += count;
                    // One progress event per read, each covering up to 8192 bytes.
                    request.dispatchProgress();
                }
                // Reached only once the whole stream has been read; a failure partway skips it,
                // and close still runs.
                sink.flushAndSync();
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            } finally {
                sink.close();
            }
        } finally {
            // The connection is released on success and on every failure.
            connection.disconnect();
        }
    }

    static final class StatusException extends IOException {
        final int code;

        StatusException(int code) {
            // Gives a message such as "HTTP 404", which becomes the RequestError's message.
            super("HTTP " + code);
            this.code = code;
        }
    }

    /** Higher priority first, then the earlier queued. */
    static final class DownloadTask extends FutureTask<Void> implements Comparable<DownloadTask> {
        final DownloadRequest request;

        DownloadTask(DownloadRequest request) {
            super(() -> {
                download(request);
                return null;
            });
            this.request = request;
        }

        @Override
        public int compareTo(DownloadTask other) {
            // The comparison is reversed so that a later Priority constant sorts first: HIGH
            // before MEDIUM before LOW.
            int byPriority = other.request.getPriority().compareTo(request.getPriority());
            // Equal priorities fall back to queue time, earliest first.
            return byPriority != 0 ? byPriority : Long.compare(request.getTimestamp(), other.request.getTimestamp());
        }
    }
}
