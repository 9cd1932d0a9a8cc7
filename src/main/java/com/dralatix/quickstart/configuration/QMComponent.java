package com.dralatix.quickstart.configuration;

/**
 * A feature of the event, configured in its settings under a key and a display name.
 */
public class QMComponent {

    private final QMQuickEvent mQuickEvent;
    private final String mName;

    public QMComponent(QMQuickEvent quickEvent, String name) {
        mQuickEvent = quickEvent;
        mName = name;
    }

    public QMQuickEvent getQMQuickEvent() {
        return mQuickEvent;
    }

    public String getName() {
        return mName;
    }

    /** true while the event's settings hold this component */
    public boolean isConfigured() {
        return mQuickEvent.getQMComponentsByName().get(mName) == this;
    }
}
