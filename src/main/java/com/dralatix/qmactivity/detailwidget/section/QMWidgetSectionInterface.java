/*
 * A section takes widgets through addWidget and exposes one root view holding them.
 */
package com.dralatix.qmactivity.detailwidget.section;

import android.view.View;

import com.dralatix.qmactivity.detailwidget.widget.QMWidget;

public interface QMWidgetSectionInterface {

    void addWidget(QMWidget widget);

    View getView();
}
