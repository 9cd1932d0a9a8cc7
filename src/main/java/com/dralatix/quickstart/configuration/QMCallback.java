package com.dralatix.quickstart.configuration;

/**
 * Answer of an asynchronous call: the result, or the error that prevented it.
 */
public interface QMCallback<T> {
    void done(T result, Exception e);
}
