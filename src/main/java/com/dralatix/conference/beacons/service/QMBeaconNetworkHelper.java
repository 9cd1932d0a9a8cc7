/*
 * Sends one report per answer to the server's /beaconReport call, naming the attendee, the beacon,
 * the component, the object and the button pressed.
 */
package com.dralatix.conference.beacons.service;

import com.dralatix.conference.beacons.model.QMBeacon;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Reports the attendee's answers to beacon notifications to the event server.
 */
public final class QMBeaconNetworkHelper {

    /**
     * The constant's name is sent as the action value, so renaming a constant changes what the
     * server receives.
     */
    public enum BeaconAction {
        DontShowAgainButton, CheckInButton, YesButton, CancelButton, NoButton
    }

    private QMBeaconNetworkHelper() {
    }

    public static void report(final QMQuickEvent quickEvent, String componentKey, String objectId, QMBeacon beacon, BeaconAction action) {
        quickEvent.callServer("/beaconReport", new QMCallback<String>() {
            @Override
            public void done(String answer, Exception e) {
                // A failure is only logged. The caller gets no result, and the report is not
                // retried.
                if (e != null) {
                    QL.with(quickEvent.getQMContext(), this).e("Beacon report failed.", e);
                }
            }
        }, "attendeeId", quickEvent.getQMUserManager().getUserAttendeeId(), "beaconId", beacon.getBeaconId(),
                "component", componentKey, "objectId", objectId, "action", action.name());
    }
}
