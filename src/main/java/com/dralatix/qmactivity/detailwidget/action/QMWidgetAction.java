package com.dralatix.qmactivity.detailwidget.action;

import android.content.Context;
import android.view.View;

/**
 * What a tap on a widget does, given the object the action was made for.
 */
public abstract class QMWidgetAction<T> implements View.OnClickListener {

    protected final Context mContext;
    private final T mObject;

    public QMWidgetAction(Context context, T object) {
        mContext = context;
        mObject = object;
    }

    public abstract void click(View view, T obj);

    @Override
    public void onClick(View view) {
        click(view, mObject);
    }
}
