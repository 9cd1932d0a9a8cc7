/*
 * Base of the detail-screen rows: it holds the Android context, the event context and the style
 * sheet for subclasses, which supply the view.
 */
package com.dralatix.qmactivity.detailwidget.widget;

import android.content.Context;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * One row of a detail screen.
 */
public abstract class QMWidget {

    protected final Context mContext;
    protected final QMContext qmContext;
    protected final QMStyleSheet mStyleSheet;

    public QMWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet) {
        mContext = context;
        this.qmContext = qmContext;
        mStyleSheet = styleSheet;
    }

    public abstract View getView();

    public void setItemClick(QMWidgetAction<QMWidget> action) {
        // Calls getView, so the subclass's view must already exist; the action's click gets the
        // object the action was built with, not this widget.
        getView().setOnClickListener(action);
    }
}
