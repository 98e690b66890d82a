package com.download;

/**
 * Receives a download's final result on the main thread: the file is written, or it failed.
 */
public interface ResponseHandler {
    void onSuccess();

    void onError(RequestError error);
}
