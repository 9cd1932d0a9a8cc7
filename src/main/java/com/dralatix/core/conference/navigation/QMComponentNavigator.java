package com.dralatix.core.conference.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents that open a component's object, also from outside an activity.
 */
public class QMComponentNavigator {

    public static final String EXTRA_OBJECT_ID = "objectId";

    public Intent getDetailIntent(Context context, Class<? extends Activity> activity, String objectId) {
        return new Intent(context, activity)
                .putExtra(EXTRA_OBJECT_ID, objectId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
