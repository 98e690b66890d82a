/*
 * Holds the settings and progress of one download and delivers its results. The constructor copies
 * a RequestBuilder and replaces a zero timeout or retry override with the DownloadConfig default.
 * enqueue then stores the handler, computes the task id and passes the request to
 * RequestDispatcher. Result and progress notices run on the TaskExecutors pool and are skipped
 * once state is CANCELLED. The final success or error callback ends with release, which drops all
 * listeners and removes the request from the dispatcher.
 */
package app.request;

import com.download.Callback;
import com.download.FinishListener;
import com.download.PauseListener;
import com.download.Priority;
import com.download.RequestError;
import com.download.ResponseHandler;
import com.download.State;
import com.download.executor.TaskExecutors;
import com.download.core.DownloadConfig;
import com.download.core.RequestDispatcher;
import com.download.util.RequestIdGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

public class DownloadRequest {
    public int connectTimeoutOverride;
    public Callback callback;
    public String folder;
    public long contentLength;
    /**
     * Being volatile, a read through getDownloadedBytes sees the latest value stored from any
     * thread.
     */
    public volatile long downloadedBytes;
    public String fileName;
    public Priority priority;
    public FinishListener finishListener;
    public Future future;
    public long timestamp;
    public ResponseHandler handler;
    public Object payload;
    public String directory;
    public int maxRetries;
    public State state;
    public int taskId;
    public int connectTimeout;
    public String url;
    public PauseListener pauseListener;
    public HashMap<String, List<String>> headers;

    public DownloadRequest(RequestBuilder builder) {
        this.url = builder.url;
        this.directory = builder.directory;
        this.fileName = builder.fileName;
        this.headers = builder.headers;
        this.priority = builder.priority;
        this.payload = builder.payload;
        int rawConnectTimeoutOverride = builder.connectTimeoutOverride;
        // Zero means unset. An override of 0 takes DownloadConfig's connect timeout, while 15000
        // stays 15000; any other value, negative included, is kept as given.
        this.connectTimeout = rawConnectTimeoutOverride == 0 ? defaultConnectTimeout() : rawConnectTimeoutOverride;
        int rawMaxRetriesOverride = builder.maxRetriesOverride;
        // Retries follow the same rule: 0 takes the configured maximum, while 3 stays 3.
        this.maxRetries = rawMaxRetriesOverride == 0 ? defaultMaxRetries() : rawMaxRetriesOverride;
        this.folder = builder.folder;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public DownloadRequest setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public DownloadRequest setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
        return this;
    }

    /**
     * This changes only connectTimeoutOverride; connectTimeout was fixed in the constructor and is
     * not recomputed here.
     */
    public void setConnectTimeoutOverride(int connectTimeoutOverride) {
        this.connectTimeoutOverride = connectTimeoutOverride;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Enqueues this request for execution and returns its id.
     *
     * @param handler  the ResponseHandler to receive callbacks for this request
     * @return the id assigned to this request
     */
    public int enqueue(ResponseHandler handler) {
        this.handler = handler;
        // The id comes from url, directory and fileName and is set before the dispatcher receives
        // the request, so the request already carries it when queued.
        taskId = RequestIdGenerator.generate(url, directory, fileName);
        // The request stays with the dispatcher until release removes it from that same
        // dispatcher.
        RequestDispatcher.get().enqueue(this);
        return taskId;
    }
    /**
     * Delivers an error result to the response handler.
     *
     * <p>If the request has been cancelled, this method returns without posting a callback.
     * Otherwise, sets the state to {@link State#FAILED} and posts the error to the handler
     * via {@link TaskExecutors}.
     *
     * @param error the {@link RequestError} that occurred
     */
    public void deliverError(RequestError error) {
        // A cancelled request gets no error callback, its state stays CANCELLED, and it is not
        // released here.
        if (state == State.CANCELLED) return;
        setState(State.FAILED);
        // The state is set before posting, so FAILED is already visible when the handler runs.
        TaskExecutors.get().pool().executor().execute(new Runnable() {
            @Override
            public void run() {
                // The null check matters because clearListeners may empty the handler between
                // posting and running.
                if (handler != null) {
                    handler.onError(error);
                }
                // Releasing inside the task keeps the handler in place until its callback has run.
                release();
            }
        });
    }

    public void dispatchPause() {
        // Unlike deliverError, this leaves the state unchanged; it only notifies the pause
        // listener, off the caller's thread.
        if (state == State.CANCELLED) return;
        TaskExecutors.get().pool().executor().execute(new Runnable() {
            @Override
            public void run() {
                if (pauseListener != null) {
                    pauseListener.onPause();
                }
            }
        });
    }

    /**
     * Progress goes to the finish listener's onProgress, not to the handler; nothing here updates
     * downloadedBytes.
     */
    public void dispatchProgress() {
        if (state == State.CANCELLED) return;
        TaskExecutors.get().pool().executor().execute(new Runnable() {
            @Override
            public void run() {
                if (finishListener != null) {
                    finishListener.onProgress();
                }
            }
        });
    }

    public void deliverComplete() {
        if (state == State.CANCELLED) return;
        // COMPLETED is set on the calling thread; onSuccess and release then run on the pool, as
        // in deliverError.
        setState(State.COMPLETED);
        TaskExecutors.get().pool().executor().execute(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onSuccess();
                }
                release();
            }
        });
    }

    public final void clearListeners() {
        callback = null;
        handler = null;
        finishListener = null;
        pauseListener = null;

    }

    /**
     * Listeners are cleared first, so any task already posted finds null listeners and skips its
     * callback.
     */
    public final void release() {
        clearListeners();
        RequestDispatcher.get().remove(this);
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public final int defaultMaxRetries() {
        return DownloadConfig.get().maxRetries();
    }

    public String getDirectory() {
        return this.directory;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getFileName() {
        return this.fileName;
    }

    public HashMap<String, List<String>> getHeaders() {
        return this.headers;
    }

    public Callback getCallback() {
        return this.callback;
    }

    public Priority getPriority() {
        return this.priority;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public final int defaultConnectTimeout() {
        return DownloadConfig.get().connectTimeout();
    }

    public int getConnectTimeoutOverride() {
        return this.connectTimeoutOverride;
    }

    public State getState() {
        return this.state;
    }

    public long getContentLength() {
        return this.contentLength;
    }

    public long getDownloadedBytes() {
        return this.downloadedBytes;
    }

    public String getUrl() {
        return this.url;
    }

    // Falls back to the configured folder on first access
    public String getFolder() {
        // The configured folder is read once and cached, so later config changes don't affect this
        // request; if the config also returns null, the lookup repeats on the next call.
        if(this.folder==null) this.folder = DownloadConfig.get().folder();
        return this.folder;
    }
}
