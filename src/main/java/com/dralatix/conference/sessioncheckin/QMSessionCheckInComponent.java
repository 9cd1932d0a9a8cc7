/*
 * Checks the attendee in to sessions found by their check-in PIN and stores the check-ins in the
 * SessionCheckIns table. A beacon linked to a session yields a SessionCheckInEvent carrying the
 * session's PIN. submitPin then posts a QMBeaconCheckInAlert that says whether to ask, to report
 * an earlier check-in or to drop the flow. finishCheckin writes the check-in and posts
 * QMBeaconCheckinFinishEvent. Both calls look the session up again by PIN and pass the caller's
 * intent on to the posted event.
 */
package com.dralatix.conference.sessioncheckin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dralatix.conference.beacons.BeaconsComponent;
import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.event.QMBeaconCheckInAlert;
import com.dralatix.conference.beacons.event.QMBeaconCheckinFinishEvent;
import com.dralatix.conference.beacons.service.BeaconEvent;
import com.dralatix.conference.beacons.service.SessionCheckInEvent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessioncheckin.model.CheckInStatus;
import com.dralatix.core.conference.navigation.QMComponentNavigator;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

/**
 * Checks the attendee in to a session by the session's PIN; a beacon linked to a session offers
 * the check-in.
 */
public class QMSessionCheckInComponent extends QMComponent implements BeaconsComponent {

    public static final String COMPONENT_KEY = "sessioncheckin";

    public QMSessionCheckInComponent(QMQuickEvent quickEvent, String name) {
        super(quickEvent, name);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    public EventDAO getEventDAO() {
        return new EventDAO(getQMQuickEvent().getQMContext());
    }

    @Override
    public BeaconEvent getBeaconEvent(Context context, QMBeaconsComponent beaconsComponent, String entityId, QMComponentNavigator navigator) {
        QMEvent session = getEventDAO().init(entityId);
        // An id that names no stored session gives null, so no beacon event is made for it.
        if (!session.exists()) {
            return null;
        }
        // The event carries only the session's PIN, which submitPin and finishCheckin later use to
        // find the session again.
        BeaconEvent beaconEvent = new SessionCheckInEvent(session.getCheckInPin());
        beaconEvent.setTargetObjectId(entityId);
        return beaconEvent;
    }

    /** posts the QMBeaconCheckInAlert for the session of the PIN, carrying the intent */
    public void submitPin(String pin, Intent intent) {
        QMEvent session = getEventDAO().getEventForCheckInPin(pin);
        Localer localer = getQMQuickEvent().getLocaler();
        QMBeaconCheckInAlert alert;
        // A PIN that matches no session gets ABANDON, with all four texts null.
        if (!session.exists()) {
            alert = new QMBeaconCheckInAlert(CheckInStatus.ABANDON, intent, null, null, null, null);
        } else if (isCheckedIn(session.getEventId())) {
            alert = new QMBeaconCheckInAlert(CheckInStatus.CHECKED_IN, intent, localer.getString(L.LABEL_SESSION_CHECK_IN_TITLE),
                    localer.getString(L.LABEL_SESSION_CHECKED_IN_MESSAGE, session.getTitle()), null, null);
        } else {
            // Not yet checked in: the alert asks, with check-in and cancel labels and a message
            // naming the session.
            alert = new QMBeaconCheckInAlert(CheckInStatus.PROCEED, intent, localer.getString(L.LABEL_SESSION_CHECK_IN_TITLE),
                    localer.getString(L.LABEL_SESSION_CHECK_IN_MESSAGE, session.getTitle()),
                    localer.getString(L.BUTTON_CHECK_IN), localer.getString(L.BUTTON_CANCEL));
        }
        // An alert is posted on every branch, so each submitted PIN gets exactly one answer on the
        // bus.
        QMEventBus.getInstance().post(alert);
    }

    /** records the attendee's check-in to the session of the PIN and posts QMBeaconCheckinFinishEvent */
    public void finishCheckin(String pin, Intent intent) {
        QMEvent session = getEventDAO().getEventForCheckInPin(pin);
        // An unknown PIN writes nothing and posts nothing, so no finish event follows.
        if (session.exists()) {
            ContentValues checkIn = new ContentValues();
            checkIn.put("sessionId", session.getEventId());
            checkIn.put("attendeeId", getAttendeeId());
            // Seconds since the epoch; for example, 1,700,000,000,123 ms is stored as
            // 1,700,000,000.
            checkIn.put("timestamp", System.currentTimeMillis() / 1000L);
            // CONFLICT_REPLACE replaces a row that clashes with a unique constraint instead of
            // failing. isCheckedIn counts rows for the pair, so a single row is enough to mark the
            // attendee checked in.
            getDatabase().insertWithOnConflict("SessionCheckIns", null, checkIn, SQLiteDatabase.CONFLICT_REPLACE);
            QMEventBus.getInstance().post(new QMBeaconCheckinFinishEvent(intent));
        }
    }

    private boolean isCheckedIn(String sessionId) {
        // Counts this attendee's rows for the session; one or more rows means checked in.
        return DatabaseUtils.queryNumEntries(getDatabase(), "SessionCheckIns", "sessionId=? AND attendeeId=?",
                new String[]{sessionId, getAttendeeId()}) > 0;
    }

    private String getAttendeeId() {
        return getQMQuickEvent().getQMUserManager().getUserAttendeeId();
    }

    private SQLiteDatabase getDatabase() {
        return getQMQuickEvent().getQMContext().getDatabase();
    }
}
