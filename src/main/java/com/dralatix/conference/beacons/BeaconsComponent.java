package com.dralatix.conference.beacons;

import android.content.Context;

import com.dralatix.conference.beacons.service.BeaconEvent;
import com.dralatix.core.conference.navigation.QMComponentNavigator;

/**
 * A component whose objects beacons can be linked to.
 */
public interface BeaconsComponent {

    /** the event to notify for the object, or null when the component has no such object */
    BeaconEvent getBeaconEvent(Context context, QMBeaconsComponent beaconsComponent, String entityId, QMComponentNavigator navigator);
}
