/*
 * A horizontal row of two equal-width text columns styled from the event's style sheet. The left
 * one can carry an icon before its text and the right one is aligned to the end. Texts arrive
 * afterwards through setDataMapper under the keys Text1 and Text2.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMMultiTextDataMapper;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * Text1 on the left, with an optional icon, and Text2 on the right.
 */
public class QMTwoColumnWidget extends QMWidget {

    private final LinearLayout mView;
    private final TextView mText1;
    private final TextView mText2;

    public QMTwoColumnWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, Drawable icon, String contentDescription) {
        super(context, qmContext, styleSheet);
        mView = new LinearLayout(context);
        mView.setContentDescription(contentDescription);
        // Padding is in pixels: 32 at the sides and 24 above and below.
        mView.setPadding(32, 24, 32, 24);
        // addColumn adds to mView, so mView must be created before the columns.
        mText1 = addColumn();
        // A null icon leaves the left column without a drawable.
        mText1.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        mText2 = addColumn();
        mText2.setGravity(Gravity.END);
    }

    private TextView addColumn() {
        TextView column = new TextView(mContext);
        // Each style getter parses its setting on every call, so a missing or malformed
        // titleTextSize or titleColor setting throws here, while the widget is being built.
        TextUtility.setTextStyle(column, mStyleSheet.getAttendeeTitleTextSize(), mStyleSheet.getTitleColor(), mStyleSheet.getSansSerifLightTypeface());
        // Width 0 with weight 1 splits the free width evenly: a 1080 px row minus 64 px of side
        // padding gives each column 508 px.
        mView.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return column;
    }

    public void setDataMapper(QMMultiTextDataMapper dataMapper) {
        // Keys must match exactly; a missing key yields null, which the TextView shows as empty.
        mText1.setText(dataMapper.getText("Text1"));
        mText2.setText(dataMapper.getText("Text2"));
    }

    @Override
    public View getView() {
        return mView;
    }
}
