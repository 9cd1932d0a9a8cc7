/*
 * Reads the BeaconEntityLinks table, keyed by beaconEntityLinkId, and finds the links of a
 * detected beacon by joining the links to the Beacons table.
 */
package com.dralatix.conference.beacons.dao;

import android.database.Cursor;

import com.dralatix.conference.beacons.model.QMBeaconEntityLink;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;

import org.altbeacon.beacon.Identifier;

public class BeaconEntityLinkDAO extends QMBaseDAO<QMBeaconEntityLink> {

    public BeaconEntityLinkDAO(QMContext qmContext) {
        super(qmContext, "BeaconEntityLinks", "beaconEntityLinkId");
    }

    @Override
    protected QMBeaconEntityLink newObject() {
        return new QMBeaconEntityLink(qmContext);
    }

    /** the links of the stored beacon with this uuid, major and minor */
    public Cursor getBeaconEntitiesForIdentifiers(Identifier uuid, Identifier major, Identifier minor) {
        // The uuid is matched case-insensitively, while major and minor are bound as text made by
        // String.valueOf. Rows come back in the links' rowid order, and the caller owns the
        // returned cursor.
        return qmContext.getDatabase().rawQuery("SELECT l.* FROM BeaconEntityLinks l JOIN Beacons b ON b.beaconId = l.beaconId"
                        + " WHERE lower(b.uuid) = lower(?) AND b.major = ? AND b.minor = ? ORDER BY l.rowid",
                new String[]{String.valueOf(uuid), String.valueOf(major), String.valueOf(minor)});
    }
}
