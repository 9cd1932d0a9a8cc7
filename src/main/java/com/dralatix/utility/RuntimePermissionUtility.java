package com.dralatix.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.Localer;

/**
 * Asks for a runtime permission unless it is granted; the activity hands the user's answer on.
 */
public final class RuntimePermissionUtility {

    static final int REQUEST_CODE = 1401;
    private static QMCallback<Boolean> sPendingCallback;

    private RuntimePermissionUtility() {
    }

    /** answers true at once when granted, else requests it from the activity of the context */
    public static void requestIfNeeded(Context context, Localer localer, String permission, QMCallback<Boolean> callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.done(true, null);
        } else {
            sPendingCallback = callback;
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE && sPendingCallback != null) {
            QMCallback<Boolean> callback = sPendingCallback;
            sPendingCallback = null;
            callback.done(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, null);
        }
    }
}
