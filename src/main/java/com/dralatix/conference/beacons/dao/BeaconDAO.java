/*
 * Reads the Beacons table, keyed by beaconId, into QMBeacon objects; getBeaconFromId loads one
 * beacon by that key through init.
 */
package com.dralatix.conference.beacons.dao;

import com.dralatix.conference.beacons.model.QMBeacon;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;

public class BeaconDAO extends QMBaseDAO<QMBeacon> {

    public BeaconDAO(QMContext qmContext) {
        super(qmContext, "Beacons", "beaconId");
    }

    @Override
    protected QMBeacon newObject() {
        return new QMBeacon(qmContext);
    }

    public QMBeacon getBeaconFromId(String beaconId) {
        return init(beaconId);
    }
}
