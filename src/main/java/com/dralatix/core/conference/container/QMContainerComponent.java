/*
 * Registers the container under the key "container", which QMQuickEvent matches when it builds
 * components from the settings. Each call for the settings screen returns a new helper bound to
 * this component's event; nothing is cached.
 */
package com.dralatix.core.conference.container;

import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.snap.ContainerSettingDetailsFragmentHelper;

/**
 * The container app around the event: its settings screen.
 */
public class QMContainerComponent extends QMComponent {

    public static final String COMPONENT_KEY = "container";

    public QMContainerComponent(QMQuickEvent quickEvent, String name) {
        super(quickEvent, name);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    public QMDetailViewFragmentHelper getContainerSettingDetailFragmentInterface() {
        return new ContainerSettingDetailsFragmentHelper(getQMQuickEvent());
    }
}
