package com.dralatix.core.tools.bus;

import com.squareup.otto.Bus;

/**
 * The app's one event bus; subscribers are called on the main thread.
 */
public final class QMEventBus extends Bus {

    private static final QMEventBus INSTANCE = new QMEventBus();

    public static QMEventBus getInstance() {
        return INSTANCE;
    }
}
