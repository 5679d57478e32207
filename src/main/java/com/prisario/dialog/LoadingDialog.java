package com.prisario.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import media.soufplayer.musicplayer.R;

/**
 * One modal "please wait" spinner shared by the whole app, shown while a long write runs.
 */
public class LoadingDialog {

    /**
     * One spinner at a time; the static field holds its activity's window until hideLoading runs.
     */
    private static ProgressDialog dialog;

    /**
     * Replaces a spinner still showing; a finishing activity gets none.
     */
    public static void showLoading(Activity activity) {
        hideLoading();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage(activity.getString(R.string.loading));
        // Back can't dismiss it; only hideLoading can.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Dismisses the spinner; does nothing when none is shown, so it is safe to call twice and
     * after its window is gone.
     */
    public static void hideLoading() {
        ProgressDialog shown = dialog;
        // The field is cleared before dismissing, so even a failing dismiss leaves no stale
        // reference.
        dialog = null;
        if (shown != null) {
            try {
                shown.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already removed with its activity.
            }
        }
    }
}
