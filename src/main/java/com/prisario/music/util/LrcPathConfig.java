package com.prisario.music.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps lyric files.
 */
public class LrcPathConfig {

    /** The lyric folder, ending in "/": external storage + "/lyrics/". */
    public static String lrcDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lyrics/";

    /**
     * The lyric copy of a song in the lyric folder, named after its title with separators
     * replaced, so it stays in that folder; the pickers write it and LrcLoader reads it.
     */
    public static File titleLrcFile(String title) {
        // Only the path separator is replaced, so "AC/DC" gives "AC_DC.lrc" and other characters
        // stay. A null title throws.
        return new File(lrcDir + title.replace(File.separatorChar, '_') + ".lrc");
    }
}
