package com.dralatix.qmactivity.detailwidget.datamapper;

import java.util.Hashtable;

/**
 * The texts of a widget by their keys (Text1, Text2, ...).
 */
public class QMMultiTextDataMapper {

    private final Hashtable<String, String> mTexts;

    public QMMultiTextDataMapper(Hashtable<String, String> texts) {
        mTexts = texts;
    }

    public String getText(String key) {
        return mTexts.get(key);
    }
}
