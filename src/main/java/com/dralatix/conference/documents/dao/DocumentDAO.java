/*
 * Reads the Documents table, keyed by documentId, into QMDocument objects.
 */
package com.dralatix.conference.documents.dao;

import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;

public class DocumentDAO extends QMBaseDAO<QMDocument> {

    public DocumentDAO(QMContext qmContext) {
        super(qmContext, "Documents", "documentId");
    }

    @Override
    protected QMDocument newObject() {
        return new QMDocument(qmContext);
    }
}
