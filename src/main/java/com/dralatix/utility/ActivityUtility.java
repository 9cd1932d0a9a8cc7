/*
 * Static helpers for short UI feedback: long toasts, a single replaceable toast held in a static
 * field, and a progress dialog fragment that is found again by a fixed tag to dismiss it.
 */
package com.dralatix.utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

/**
 * Toasts and the progress dialog.
 */
public final class ActivityUtility {

    private static final String PROGRESS_DIALOG_TAG = "progressDialog";
    /**
     * The last toast shown by showSmartToastMessage; static, so it is shared by every caller and
     * activity.
     */
    private static Toast sSmartToast;

    private ActivityUtility() {
    }

    public static void showLongToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** shows the message in place of the one that the previous call showed */
    public static void showSmartToastMessage(Context context, String message) {
        if (sSmartToast != null) {
            // Hides the previous toast at once, so three calls within a second show only the third
            // message instead of queuing all three.
            sSmartToast.cancel();
        }
        sSmartToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        sSmartToast.show();
    }

    public static void showProgressDialog(FragmentManager manager, String message) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        dialog.setArguments(arguments);
        dialog.show(manager, PROGRESS_DIALOG_TAG);
        // Runs the show transaction now, so dismissProgressDialog called straight after finds the
        // fragment by its tag; must be called on the main thread.
        manager.executePendingTransactions();
    }

    public static void dismissProgressDialog(FragmentManager manager) {
        // Showing twice adds two fragments under one tag and finds only one of them, so the other
        // stays up.
        Fragment dialog = manager.findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (dialog != null) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Public and static so the framework can recreate it after a configuration change; the message
     * survives that because it lives in the arguments.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getArguments().getString("message"));
            return dialog;
        }
    }
}
