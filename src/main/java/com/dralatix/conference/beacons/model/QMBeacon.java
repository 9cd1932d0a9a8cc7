/*
 * Wraps a row of the Beacons table and reads each field by its column name.
 */
package com.dralatix.conference.beacons.model;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;

/**
 * A stored beacon: its iBeacon identifiers, name and configured detection range.
 */
public class QMBeacon extends QMObject {

    public QMBeacon(QMContext qmContext) {
        super(qmContext, "Beacons");
    }

    public String getBeaconId() {
        return getString("beaconId");
    }

    public String getUuid() {
        return getString("uuid");
    }

    public String getName() {
        return getString("name");
    }

    /**
     * Returned as stored text. DetectionRange.parse(String) turns it into a range and throws on a
     * name that is not one of its constants.
     */
    public String getDetectionRange() {
        return getString("detectionRange");
    }
}
