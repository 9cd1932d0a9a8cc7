package com.dralatix.qmactivity.detailwidget.datamapper;

/**
 * The text of a button widget.
 */
public class QMButtonWidgetDataMapper {

    private final String mText;

    public QMButtonWidgetDataMapper(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
