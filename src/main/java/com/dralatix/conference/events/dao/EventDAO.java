/*
 * Reads sessions from the Sessions table, keyed by sessionId, as QMEvent objects;
 * getEventForCheckInPin gives the first session whose checkInPin equals the PIN.
 */
package com.dralatix.conference.events.dao;

import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;

public class EventDAO extends QMBaseDAO<QMEvent> {

    public EventDAO(QMContext qmContext) {
        super(qmContext, "Sessions", "sessionId");
    }

    @Override
    protected QMEvent newObject() {
        return new QMEvent(qmContext);
    }

    public QMEvent getEventForCheckInPin(String pin) {
        return first("checkInPin=?", pin);
    }
}
