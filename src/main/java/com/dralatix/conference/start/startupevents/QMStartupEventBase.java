package com.dralatix.conference.start.startupevents;

import android.content.Context;

import com.dralatix.quickstart.configuration.QMMultiEventManager;

/**
 * One step of the app's startup flow; a step joins the runner it is created with.
 */
public abstract class QMStartupEventBase {

    private final Context mContext;
    private final QMMultiEventManager mMultiEventManager;

    public QMStartupEventBase(Context context, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        mContext = context;
        mMultiEventManager = multiEventManager;
        startupRunner.add(this);
    }

    public abstract String getName();

    public abstract boolean shouldStart();

    /** starts the step; false when it could not be started */
    public abstract boolean start();

    /** true while the runner must wait for the step's answer */
    public abstract boolean shouldWaitForResult();

    public Context getContext() {
        return mContext;
    }

    public QMMultiEventManager getMultiEventManager() {
        return mMultiEventManager;
    }
}
