/*
 * Immutable value posted on the event bus by the check-in component: the status of a submitted
 * PIN, the intent it came with and the texts for the dialog.
 */
package com.dralatix.conference.beacons.event;

import android.content.Intent;

import com.dralatix.conference.sessioncheckin.model.CheckInStatus;

/**
 * The check-in component's answer to a submitted PIN, for the beacon event in its intent's extras.
 */
public class QMBeaconCheckInAlert {

    private final CheckInStatus mStatus;
    private final Intent mIntent;
    /**
     * Title, message and the two button labels. The check-in component leaves all four null for
     * ABANDON, and it leaves both button labels null for CHECKED_IN.
     */
    private final String mTitle;
    private final String mMessage;
    private final String mOk;
    private final String mCancel;

    public QMBeaconCheckInAlert(CheckInStatus status, Intent intent, String title, String message, String ok, String cancel) {
        mStatus = status;
        mIntent = intent;
        mTitle = title;
        mMessage = message;
        mOk = ok;
        mCancel = cancel;
    }

    public CheckInStatus getStatus() {
        return mStatus;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getOk() {
        return mOk;
    }

    public String getCancel() {
        return mCancel;
    }
}
