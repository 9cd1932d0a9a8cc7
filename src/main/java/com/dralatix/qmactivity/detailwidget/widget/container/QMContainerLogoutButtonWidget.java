/*
 * A single Button coloured from the constructor's background colour and the style sheet's title
 * colour. Its label comes later from setDataMapper, so until then it shows no text.
 */
package com.dralatix.qmactivity.detailwidget.widget.container;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMButtonWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * The container's logout button.
 */
public class QMContainerLogoutButtonWidget extends QMWidget {

    private final Button mButton;

    public QMContainerLogoutButtonWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, int backgroundColor, String contentDescription) {
        super(context, qmContext, styleSheet);
        mButton = new Button(context);
        mButton.setBackgroundColor(backgroundColor);
        mButton.setTextColor(styleSheet.getTitleColor());
        mButton.setContentDescription(contentDescription);
    }

    /**
     * May be called again to change the label; a null text from the mapper shows as empty.
     */
    public void setDataMapper(QMButtonWidgetDataMapper dataMapper) {
        mButton.setText(dataMapper.getText());
    }

    @Override
    public View getView() {
        // Always returns the same button, so a listener set through setItemClick stays on the
        // shown view.
        return mButton;
    }
}
