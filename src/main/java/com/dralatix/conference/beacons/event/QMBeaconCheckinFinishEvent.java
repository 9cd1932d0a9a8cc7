package com.dralatix.conference.beacons.event;

import android.content.Intent;

/**
 * Posted once the attendee is checked in, for the beacon event in the intent's extras.
 */
public class QMBeaconCheckinFinishEvent {

    private final Intent mIntent;

    public QMBeaconCheckinFinishEvent(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
