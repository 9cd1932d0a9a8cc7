/*
 * Builds a vertical section whose first child is a header text in the style sheet's title colour,
 * so widgets added later through addWidget appear beneath it.
 */
package com.dralatix.qmactivity.detailwidget.section;

import android.content.Context;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * A section whose widgets follow its header text.
 */
public class QMContainerWidgetSectionWithBuiltInHeader extends QMWidgetSection {

    public QMContainerWidgetSectionWithBuiltInHeader(Context context, QMStyleSheet styleSheet, String header, boolean allCaps, String contentDescription) {
        super(context);
        TextView headerView = new TextView(context);
        headerView.setText(header);
        headerView.setAllCaps(allCaps);
        headerView.setTextColor(styleSheet.getTitleColor());
        headerView.setContentDescription(contentDescription);
        // Values are in pixels: 32 on the left, top and right, and 8 below, which keeps the header
        // close to the first widget.
        headerView.setPadding(32, 32, 32, 8);
        mView.addView(headerView);
    }
}
