/*
 * Gives access to the beacon tables, reports the attendee's answers to beacon notifications and
 * starts beacon scanning. Each DAO getter builds a new DAO over the event's context. Each report
 * goes to the server under the documents or the session check-in component key. The beacon manager
 * is created on the first startService call and reused by later calls, each of which starts it
 * again; a start failure is logged and not rethrown.
 */
package com.dralatix.conference.beacons;

import android.content.Context;

import com.dralatix.conference.beacons.dao.BeaconDAO;
import com.dralatix.conference.beacons.dao.BeaconEntityLinkDAO;
import com.dralatix.conference.beacons.dao.MyBeaconEntityLinkDAO;
import com.dralatix.conference.beacons.model.QMBeacon;
import com.dralatix.conference.beacons.service.BeaconManagerException;
import com.dralatix.conference.beacons.service.QMBeaconManager;
import com.dralatix.conference.beacons.service.QMBeaconNetworkHelper;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's beacons: their data, the beacon manager that scans for them while the app runs, and
 * the reports of the attendee's answers.
 */
public class QMBeaconsComponent extends QMComponent {

    public static final String COMPONENT_KEY = "beacons";

    /**
     * Null until the first startService call; it is kept, so repeated starts reuse one manager.
     */
    QMBeaconManager beaconManager;

    public QMBeaconsComponent(QMQuickEvent quickEvent, String name) {
        super(quickEvent, name);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    public BeaconDAO getBeaconDAO() {
        return new BeaconDAO(getQMQuickEvent().getQMContext());
    }

    public BeaconEntityLinkDAO getBeaconEntityLinkDAO() {
        return new BeaconEntityLinkDAO(getQMQuickEvent().getQMContext());
    }

    public MyBeaconEntityLinkDAO getMyBeaconEntityLinkDAO() {
        return new MyBeaconEntityLinkDAO(getQMQuickEvent().getQMContext());
    }

    public void reportDocumentNotification(String objectId, QMBeacon beacon, QMBeaconNetworkHelper.BeaconAction action) {
        // The documents component's key is sent as the component, so the server files the report
        // under documents.
        QMBeaconNetworkHelper.report(getQMQuickEvent(), QMDocumentsComponent.COMPONENT_KEY, objectId, beacon, action);
    }

    public void reportCheckinNotification(String objectId, QMBeacon beacon, QMBeaconNetworkHelper.BeaconAction action) {
        // Same report as for documents, sent under the session check-in component's key.
        QMBeaconNetworkHelper.report(getQMQuickEvent(), QMSessionCheckInComponent.COMPONENT_KEY, objectId, beacon, action);
    }

    /** starts scanning; the manager is kept for the app's lifetime */
    public void startService(Context context) {
        try {
            if (beaconManager == null) {
                beaconManager = new QMBeaconManager(this);
            }
            // The application context is passed rather than the caller's context, so the manager
            // holds no activity.
            beaconManager.start(context.getApplicationContext());
        } catch (BeaconManagerException e) {
            // The error is logged under this component's name, and the caller learns nothing of
            // the failure.
            QL.tag(getQMQuickEvent().getQMContext(), getName()).e(e.getMessage(), e);
        }
    }
}
