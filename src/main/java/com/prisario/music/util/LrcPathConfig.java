package com.prisario.music.util;

import android.os.Environment;

/**
 * Where the app keeps lyric files.
 */
public class LrcPathConfig {

    /** The lyric folder, ending in "/": external storage + "/lyrics/". */
    public static String lrcDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lyrics/";
}
