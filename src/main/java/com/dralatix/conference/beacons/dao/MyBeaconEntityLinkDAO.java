/*
 * Reads MyBeaconEntityLinks, keyed by myBeaconEntityLinksId, into QMMyBeaconEntityLink objects.
 */
package com.dralatix.conference.beacons.dao;

import com.dralatix.conference.beacons.model.QMMyBeaconEntityLink;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;

public class MyBeaconEntityLinkDAO extends QMBaseDAO<QMMyBeaconEntityLink> {

    public MyBeaconEntityLinkDAO(QMContext qmContext) {
        super(qmContext, "MyBeaconEntityLinks", "myBeaconEntityLinksId");
    }

    @Override
    protected QMMyBeaconEntityLink newObject() {
        return new QMMyBeaconEntityLink(qmContext);
    }

    public QMMyBeaconEntityLink getMyBeaconEntityLink(String attendeeId, String beaconEntityLinkId) {
        // Both the attendee and the link id must match, so a row is found only for the attendee it
        // was stored for; the first match is returned.
        return first("attendeeId=? AND myBeaconEntityLinksId=?", attendeeId, beaconEntityLinkId);
    }
}
