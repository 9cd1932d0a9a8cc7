package com.dralatix.conference.beacons.model;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;

/**
 * Ties a beacon to an object of a component, named by the component's name.
 */
public class QMBeaconEntityLink extends QMObject {

    public QMBeaconEntityLink(QMContext qmContext) {
        super(qmContext, "BeaconEntityLinks");
    }

    public String getBeaconEntityLinkId() {
        return getString("beaconEntityLinkId");
    }

    public String getBeaconId() {
        return getString("beaconId");
    }

    public String getEntityName() {
        return getString("entityName");
    }

    public String getEntityId() {
        return getString("entityId");
    }
}
