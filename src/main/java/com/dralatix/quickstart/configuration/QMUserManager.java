/*
 * Reads the signed-in attendee's id from the "attendeeId" setting, so a stored value overrides the
 * settings file; the result is null when neither has one.
 */
package com.dralatix.quickstart.configuration;

/**
 * The signed-in attendee of the event.
 */
public class QMUserManager {

    private final QMQuickEvent mQuickEvent;

    QMUserManager(QMQuickEvent quickEvent) {
        mQuickEvent = quickEvent;
    }

    public String getUserAttendeeId() {
        return mQuickEvent.getSetting("attendeeId");
    }
}
