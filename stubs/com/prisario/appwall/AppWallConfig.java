// Stand-in for the app-wall SDK's AppWallConfig (com.prisario.appwall): keeps the builder
// calls of the app compiling.
package com.prisario.appwall;

/** Offer wall settings builder; each setter stores its value and returns this. */
public class AppWallConfig {

    private boolean enabled;
    private int mode;

    public AppWallConfig() {
    }

    public AppWallConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AppWallConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }
}
