/*
 * Wraps a Categories row and reads its title column.
 */
package com.dralatix.conference.categories.model;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;

public class QMCategoryObject extends QMObject {

    public QMCategoryObject(QMContext qmContext) {
        super(qmContext, "Categories");
    }

    public String getTitle() {
        return getString("title");
    }
}
