/*
 * A startup step named "beaconOptIn" that runs only when the current event has a beacons
 * component. start asks for coarse location permission and starts the beacon service once it is
 * granted. shouldWaitForResult keeps reporting true until the permission callback has stored its
 * result.
 */
package com.dralatix.conference.beacons.startupevents;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.start.startupevents.QMStartupEventBase;
import com.dralatix.conference.start.startupevents.StartupRunner;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.RuntimePermissionUtility;

public class QuickEventBeaconStartEvent extends QMStartupEventBase {

    public static final String STARTUP_NAME = "beaconOptIn";
    static final String TAG = QuickEventBeaconStartEvent.class.getName();
    /**
     * Null until the permission callback runs; it also stays null if the callback delivers a null
     * result.
     */
    private Boolean permissionChecked = null;

    public QuickEventBeaconStartEvent(Context context, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        super(context, multiEventManager, startupRunner);
    }

    @Override
    public String getName() {
        return STARTUP_NAME;
    }

    @Override
    public boolean shouldWaitForResult() {
        // Stays true until the callback stores a non-null result.
        return permissionChecked == null;
    }


    @Override
    public boolean shouldStart() {

        boolean success = false;
        QMQuickEvent quickEvent = this.getMultiEventManager().getCurrentQuickEvent();
        if (quickEvent != null) {

            // The component is looked up by its key; null means the current event has no beacons
            // configured.
            QMBeaconsComponent bc = (QMBeaconsComponent) quickEvent.getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey());

            if (bc != null) {
                success = true;
            }

        } else {
            Log.w(TAG,"Beacon check skipped because current QuickEvent was not found.");
        }

        return success;
    }

    @Override
    public boolean start() {
        boolean ok = false;
        final QMQuickEvent quickEvent = this.getMultiEventManager().getCurrentQuickEvent();
        if (quickEvent != null) {
            final QMBeaconsComponent beaconComponent = (QMBeaconsComponent) quickEvent.getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey());

            RuntimePermissionUtility.requestIfNeeded(
                    this.getContext(),
                    quickEvent.getLocaler(),
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    new QMCallback<Boolean>() {
                        @Override
                        public void done(Boolean granted, Exception e) {
                            // The null check comes before unboxing, and the service starts only on
                            // an explicit true.
                            if (granted != null && granted) {
                                beaconComponent.startService(getContext());
                            }

                            // Stored after the service start, so the wait ends only after the
                            // service was asked to start.
                            permissionChecked = granted;
                        }
                    }
            );
            // True as soon as the request is issued, whether or not permission is later granted.
            ok = true;
        }


        return ok;
    }
}
