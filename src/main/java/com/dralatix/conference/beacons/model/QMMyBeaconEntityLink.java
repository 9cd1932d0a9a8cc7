package com.dralatix.conference.beacons.model;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;

/**
 * A beacon entity link that the attendee chose never to be shown again.
 */
public class QMMyBeaconEntityLink extends QMObject {

    public QMMyBeaconEntityLink(QMContext qmContext) {
        super(qmContext, "MyBeaconEntityLinks");
    }

    public void setAttendeeId(String attendeeId) {
        set("attendeeId", attendeeId);
    }

    public void setMyBeaconEntityLinksId(String beaconEntityLinkId) {
        set("myBeaconEntityLinksId", beaconEntityLinkId);
    }

    public void setTimestamp(int timestamp) {
        set("timestamp", String.valueOf(timestamp));
    }
}
