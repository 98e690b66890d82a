package com.download;

/**
 * Why a download failed after its last try: the HTTP status the server answered (0 when no
 * answer came) and the message of the failure.
 */
public class RequestError {
    public final int responseCode;
    public final String message;

    public RequestError(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }
}
