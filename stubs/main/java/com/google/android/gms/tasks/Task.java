package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Task (gms tasks): an operation and, once it has finished, its
 * result. As in the real one, a listener added to it is called on the main thread when it finishes.
 */
public class Task<TResult> {
    public boolean complete;
    public boolean successful;
    public TResult result;
    public final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    /** An operation still running: setResult finishes it. */
    public Task() {
    }

    public Task(boolean successful, TResult result) {
        setResult(successful, result);
    }

    public synchronized void setResult(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
        complete = true;
        for (OnCompleteListener<TResult> listener : listeners) {
            post(listener);
        }
        listeners.clear();
    }

    public synchronized Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        if (complete) {
            post(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    void post(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    public boolean isSuccessful() {
        return successful;
    }

    public TResult getResult() {
        return result;
    }
}
