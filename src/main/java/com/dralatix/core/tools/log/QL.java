/*
 * Wraps android.util.Log with a tag fixed per QL instance. The tag method uses the given string;
 * with uses the source object's fully qualified class name.
 */
package com.dralatix.core.tools.log;

import android.util.Log;

import com.dralatix.core.QMContext;

/**
 * Logging under a tag: QL.tag(qmContext, "Tag").i("message").
 */
public final class QL {

    private final String mTag;

    private QL(String tag) {
        mTag = tag;
    }

    public static QL tag(QMContext qmContext, String tag) {
        return new QL(tag);
    }

    public static QL with(QMContext qmContext, Object source) {
        // A null source throws NullPointerException here.
        return new QL(source.getClass().getName());
    }

    public void i(String message) {
        Log.i(mTag, message);
    }

    public void d(String message) {
        Log.d(mTag, message);
    }

    public void e(String message, Throwable error) {
        Log.e(mTag, message, error);
    }
}
