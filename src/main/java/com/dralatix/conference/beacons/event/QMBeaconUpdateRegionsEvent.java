package com.dralatix.conference.beacons.event;

/**
 * Posted when the stored beacons changed, so that their regions are monitored anew.
 */
public class QMBeaconUpdateRegionsEvent {
}
