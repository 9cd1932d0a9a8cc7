/*
 * Hands out DocumentDAOs. As a beacons component, it turns a beacon-linked document id into a
 * BeaconEvent whose intent opens the document in DocumentActivity and whose texts are the
 * document's title and description.
 */
package com.dralatix.conference.documents;

import android.content.Context;
import android.content.Intent;

import com.dralatix.conference.beacons.BeaconsComponent;
import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.service.BeaconEvent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.core.conference.navigation.QMComponentNavigator;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's documents; a beacon linked to a document offers to open it.
 */
public class QMDocumentsComponent extends QMComponent implements BeaconsComponent {

    public static final String COMPONENT_KEY = "documents";

    public QMDocumentsComponent(QMQuickEvent quickEvent, String name) {
        super(quickEvent, name);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    public DocumentDAO getDocumentDAO() {
        return new DocumentDAO(getQMQuickEvent().getQMContext());
    }

    @Override
    public BeaconEvent getBeaconEvent(Context context, QMBeaconsComponent beaconsComponent, String entityId, QMComponentNavigator navigator) {
        QMDocument document = getDocumentDAO().init(entityId);
        // An id with no stored document yields null, the interface's answer for an object the
        // component does not have.
        if (!document.exists()) {
            return null;
        }
        Intent intent = navigator.getDetailIntent(context, DocumentActivity.class, entityId);
        BeaconEvent beaconEvent = new BeaconEvent(intent, document.getTitle(), document.getDescription());
        // The document id is also kept on the event as its target object.
        beaconEvent.setTargetObjectId(entityId);
        // The document is invalidated only after its title and description have been read into the
        // event.
        document.invalidate();
        return beaconEvent;
    }
}
