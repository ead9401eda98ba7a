package com.norvanix.fpwcsapi.session;

/**
 * Stream publishing status event callback
 */
public interface AvailableStreamCallback {
    /**
     * Reports whether the named stream is available.
     */
    void on(boolean available, String streamName);
}
