/*
 * Loads the settings properties from a raw resource and builds the one QMQuickEvent from them.
 * getInstance keeps a single manager per application context. Asked with a different application
 * context, it builds a new manager, and with it a new event.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.ptc17.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Holds the application's event, read from the settings file res/raw/event_settings.properties.
 */
public class QMMultiEventManager {

    private static QMMultiEventManager sInstance;

    private final Context mContext;
    private final QMQuickEvent mCurrentQuickEvent;

    private QMMultiEventManager(Context context) {
        mContext = context.getApplicationContext();
        Properties settings = new Properties();
        // Reading through a UTF-8 Reader lets the settings file hold non-ASCII text as it is.
        try (Reader reader = new InputStreamReader(mContext.getResources().openRawResource(R.raw.event_settings), "UTF-8")) {
            settings.load(reader);
        } catch (IOException e) {
            // Rethrown unchecked: without its settings no event can be built.
            throw new IllegalStateException("unreadable event settings", e);
        }
        mCurrentQuickEvent = new QMQuickEvent(mContext, settings);
    }

    /** one manager per application */
    public static synchronized QMMultiEventManager getInstance(Context context) {
        // Compares application contexts, so calls from any activity of the same application reuse
        // the one manager.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new QMMultiEventManager(context);
        }
        return sInstance;
    }

    public QMQuickEvent getCurrentQuickEvent() {
        return mCurrentQuickEvent;
    }
}
