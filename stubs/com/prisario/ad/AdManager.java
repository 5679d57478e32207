// Stand-in for the ad SDK's AdManager (com.prisario.ad): no ad is ever loaded or shown.
package com.prisario.ad;

import android.app.Activity;
import android.content.Context;

/**
 * Ad facade without an ad network: nothing is loaded, nothing is shown, and the exit ad step
 * goes straight on to the caller's exit action.
 */
public class AdManager {

    private static AdManager instance;

    private AdConfig config;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Keeps the config; loads nothing. */
    public void init(Context context, AdConfig config) {
        this.config = config;
    }

    /** False: no random ad rotation without an ad network. */
    public boolean isRandomMode() {
        return false;
    }

    /** False: no ad is ever loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing. */
    public void showInterstitial(Activity activity, boolean flag) {
    }

    /** Shows no ad and runs {@code onDone} at once (it exits the app). */
    public void showExitAd(Activity activity, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
