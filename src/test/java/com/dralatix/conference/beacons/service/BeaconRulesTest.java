/*
 * Pins down the beacon rules without scanning. It covers how distances and stored names map to
 * detection ranges, and when a beacon configured for NEAR counts as entering. It also covers how
 * an event is ignored for a while, or for good for one attendee and link.
 */
package com.dralatix.conference.beacons.service;

import static com.dralatix.TestSupport.event;
import static com.dralatix.conference.beacons.model.DetectionRange.FAR;
import static com.dralatix.conference.beacons.model.DetectionRange.IMMEDIATE;
import static com.dralatix.conference.beacons.model.DetectionRange.NEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.model.DetectionRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconRulesTest {

    @Test
    public void detectionRangeOfDistancesAndStoredNames() {
        // Boundaries: below 0.5 m is IMMEDIATE, 0.5 up to just below 3.0 is NEAR, and 3.0 or more
        // is FAR.
        assertEquals(IMMEDIATE, DetectionRange.parse(0.49));
        assertEquals(NEAR, DetectionRange.parse(0.5));
        assertEquals(NEAR, DetectionRange.parse(2.99));
        assertEquals(FAR, DetectionRange.parse(3.0));
        assertEquals(NEAR, DetectionRange.parse("NEAR"));
    }

    @Test
    public void enteringIsComingWithinTheConfiguredRangeOrBeingSeenAgainAfterExpiry() {
        // For a NEAR beacon the arguments are the previous and the current range. A first sighting
        // within NEAR, a move in from FAR and a repeat NEAR count as entering. A first sighting at
        // FAR, a move from NEAR to IMMEDIATE and a move out do not.
        assertTrue(NEAR.isEntering(null, IMMEDIATE));
        assertTrue(NEAR.isEntering(FAR, NEAR));
        assertFalse(NEAR.isEntering(null, FAR));
        assertFalse(NEAR.isEntering(NEAR, IMMEDIATE));
        assertFalse(NEAR.isEntering(IMMEDIATE, FAR));
        assertTrue(NEAR.isEntering(NEAR, NEAR));
    }

    @Test
    public void ignoredForAWhileOrForGoodByOneAttendee() throws Exception {
        BeaconEvent event = new BeaconEvent(null, "Agenda", "The talks of the day");
        // A positive temporary value ignores the event and 0 clears it again.
        event.setIgnoreTemporarily(1);
        assertTrue(event.isIgnored());
        event.setIgnoreTemporarily(0);
        assertFalse(event.isIgnored());

        event.setAttendeeId("A100");
        event.setBeaconEntityLinkId("l1");
        QMBeaconManager manager = new QMBeaconManager((QMBeaconsComponent) event().getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey()));
        manager.ignoreBeaconEvent(event);
        assertTrue(event.isIgnored());
        assertTrue(manager.isPermanantlyIgnoringBeacon("A100", "l1"));
        assertFalse(manager.isPermanantlyIgnoringBeacon("A200", "l1"));
        assertFalse(manager.isPermanantlyIgnoringBeacon("A100", "l2"));
    }
}
