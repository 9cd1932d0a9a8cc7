/*
 * Reads the Categories table, keyed by categoryId, into QMCategoryObject rows; CategoriesActivity
 * takes its listing cursor from it.
 */
package com.dralatix.conference.categories.dao;

import com.dralatix.conference.categories.model.QMCategoryObject;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;

public class CategoryDAO extends QMBaseDAO<QMCategoryObject> {

    public CategoryDAO(QMContext qmContext) {
        super(qmContext, "Categories", "categoryId");
    }

    @Override
    protected QMCategoryObject newObject() {
        return new QMCategoryObject(qmContext);
    }
}
