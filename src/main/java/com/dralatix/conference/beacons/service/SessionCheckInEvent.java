/*
 * A beacon event that submits a check-in PIN to the manager's session check-in component instead
 * of posting a notification, so it has no entity intent, title or message. getExtras adds the PIN
 * to the base beacon extras.
 */
package com.dralatix.conference.beacons.service;

import android.content.Intent;
import android.os.Bundle;

public class SessionCheckInEvent extends BeaconEvent {
    String pin;

    public SessionCheckInEvent(String pin) {
        super(null, null, null);
        this.pin = pin;
    }

    public String getPin(){
        return pin;
    }

    public Bundle getExtras(){
        Bundle b = super.getExtras();
        b.putString(QMBeaconManager.EXTRA_BEACON_CHECKIN_CODE, this.getPin());
        return b;
    }

    /**
     * Submits only when the check-in component exists and the beacon is in range, clearing both
     * ignore states first. It returns false whenever nothing was submitted.
     */
    public boolean notify(QMBeaconManager manager, boolean inRange) {
        boolean notifySuccess = false;
        if (manager.qmSessionCheckInComponent != null) {
            if (inRange) {
                Intent intent = new Intent(QMBeaconManager.ACTION_BEACON_CHECKIN);
                Bundle extras = this.getExtras();
                intent.putExtras(extras);
                this.setIgnoreTemporarily(0);
                this.setIgnorePermanently(false);
                manager.qmSessionCheckInComponent.submitPin(this.getPin(), intent);
                notifySuccess = true;
            }
        }
        return notifySuccess;
    }
}
