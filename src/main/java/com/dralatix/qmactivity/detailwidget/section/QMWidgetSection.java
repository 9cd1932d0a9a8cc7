/*
 * Stacks widgets vertically in one LinearLayout, which is both the container and the view handed
 * out, in the order addWidget is called.
 */
package com.dralatix.qmactivity.detailwidget.section;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dralatix.qmactivity.detailwidget.widget.QMWidget;

/**
 * Widgets one below the other.
 */
public class QMWidgetSection implements QMWidgetSectionInterface {

    protected final LinearLayout mView;

    public QMWidgetSection(Context context) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void addWidget(QMWidget widget) {
        // A view can have only one parent, so adding the same widget to two sections throws
        // IllegalStateException.
        mView.addView(widget.getView());
    }

    @Override
    public View getView() {
        return mView;
    }
}
