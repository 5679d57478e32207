package com.prisario.music.util;

import java.io.File;

/**
 * One-time start-up work. Runs before MyApplication.instance is set, so it must not use it or
 * AppSettings.
 */
public class AppInitializer {

    private static AppInitializer instance;

    private boolean initialized;

    private AppInitializer() {
    }

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /**
     * Creates the lyric folder; later calls do nothing.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        // The flag is set before the folder work, so later calls never retry it.
        initialized = true;
        // lrcDir comes from LrcPathConfig and does not need MyApplication, which start-up must not
        // touch yet.
        File dir = new File(LrcPathConfig.lrcDir);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
