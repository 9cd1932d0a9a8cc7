/*
 * Checked exception for a beacon manager that fails to start; startService catches it and logs it.
 */
package com.dralatix.conference.beacons.service;

public class BeaconManagerException extends Exception {

    public BeaconManagerException(String message) {
        super(message);
    }

    public BeaconManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public BeaconManagerException(Throwable cause) {
        super(cause);
    }
}
