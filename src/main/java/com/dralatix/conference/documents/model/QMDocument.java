/*
 * Wraps a Documents row and reads its title and description columns.
 */
package com.dralatix.conference.documents.model;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;

public class QMDocument extends QMObject {

    public QMDocument(QMContext qmContext) {
        super(qmContext, "Documents");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getDescription() {
        return getString("description");
    }
}
