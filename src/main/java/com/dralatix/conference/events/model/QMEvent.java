package com.dralatix.conference.events.model;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;

/**
 * A session of the event, with the PIN that checks an attendee in.
 */
public class QMEvent extends QMObject {

    public QMEvent(QMContext qmContext) {
        super(qmContext, "Sessions");
    }

    public String getEventId() {
        return getString("sessionId");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getCheckInPin() {
        return getString("checkInPin");
    }
}
