// Stand-in for the ad SDK's AdConfig (com.prisario.ad): keeps the builder calls of the app
// compiling; no ad network is configured.
package com.prisario.ad;

/**
 * Ad settings builder; each setter stores its value and returns this. Nothing reads them, as
 * the stand-in {@link AdManager} never loads an ad.
 */
public class AdConfig {

    private boolean enabled;
    private float ratio;
    private boolean testMode;
    private boolean showOnExit;
    private boolean preload;
    private boolean showOnStart;
    private boolean autoLoad;
    private boolean cacheEnabled;

    public AdConfig() {
    }

    public AdConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AdConfig setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public AdConfig setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public AdConfig setShowOnExit(boolean showOnExit) {
        this.showOnExit = showOnExit;
        return this;
    }

    public AdConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AdConfig setShowOnStart(boolean showOnStart) {
        this.showOnStart = showOnStart;
        return this;
    }

    public AdConfig setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
        return this;
    }

    public AdConfig setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }
}
