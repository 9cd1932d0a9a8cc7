package com.dralatix.conference.logon;

import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The attendee's session on the event server.
 */
public class QMLogonComponent extends QMComponent {

    public static final String COMPONENT_KEY = "logon";

    public QMLogonComponent(QMQuickEvent quickEvent, String name) {
        super(quickEvent, name);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    /** asks the event server to end the attendee's session; answers false when it can't be reached */
    public void logOutRPC(final QMCallback<Boolean> callback) {
        getQMQuickEvent().callServer("/logout", new QMCallback<String>() {
            @Override
            public void done(String answer, Exception e) {
                callback.done(Boolean.parseBoolean(answer), e);
            }
        }, "attendeeId", getQMQuickEvent().getQMUserManager().getUserAttendeeId());
    }
}
