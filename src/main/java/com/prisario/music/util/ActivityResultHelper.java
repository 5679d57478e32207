package com.prisario.music.util;

import android.app.Activity;
import android.content.Intent;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.base.UiCallback;
import com.prisario.music.activity.list.MoreFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes activity results that a fragment started through its activity. MoreFragment starts
 * ActivitySleep (request 20) on the activity, so the support library never hands the result to the
 * fragment; this passes it on.
 */
public class ActivityResultHelper {

    public static final int REQUEST_SLEEP = 20;

    public static void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and so is any call before the application exists, since
        // the screen list lives on its instance.
        if (requestCode != REQUEST_SLEEP || MyApplication.instance == null) {
            return;
        }
        // A copy, since a callback may register or unregister screens.
        List<UiCallback> callbacks = new ArrayList<UiCallback>(MyApplication.instance.activities);
        for (UiCallback cb : callbacks) {
            // Every registered MoreFragment gets the same result. Other screens are skipped.
            if (cb instanceof MoreFragment) {
                ((MoreFragment) cb).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
