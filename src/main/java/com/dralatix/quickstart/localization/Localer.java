package com.dralatix.quickstart.localization;

import android.content.Context;

/**
 * Gives the text of an L key, formatted with its arguments.
 */
public class Localer {

    private final Context mContext;

    public Localer(Context context) {
        mContext = context;
    }

    public String getString(L key) {
        return mContext.getString(key.resId);
    }

    public String getString(L key, Object... args) {
        return mContext.getString(key.resId, args);
    }
}
