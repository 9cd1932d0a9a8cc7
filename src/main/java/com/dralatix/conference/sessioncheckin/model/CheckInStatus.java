package com.dralatix.conference.sessioncheckin.model;

/**
 * The answer to a submitted PIN: ask to check in, already checked in, or no session to check in to.
 */
public enum CheckInStatus {
    PROCEED, CHECKED_IN, ABANDON
}
