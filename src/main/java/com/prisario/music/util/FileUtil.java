package com.prisario.music.util;

import android.content.Context;
import android.os.Environment;

import com.lb.library.FileUtils;
import com.lb.library.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * File helpers: storage roots, audio file types, copying and the lyric folder.
 */
public class FileUtil {

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "mp3", "wav", "ogg", "m4a", "aac", "flac", "wma", "amr", "ape", "mid"));

    /**
     * The large storage volumes, or external storage alone when none is found.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = FileUtils.getLargeVolumePaths(context);
        // A null or empty result falls back to a one-entry list holding external storage.
        if (paths == null || paths.isEmpty()) {
            paths = new ArrayList<String>();
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }

    /**
     * The folders scanned when the user has chosen none: a copy of the storage roots.
     */
    public static List<String> getDefaultScanPaths(Context context) {
        // Copied, so callers can edit the scan list without changing the list getStoragePaths
        // returned.
        return new ArrayList<String>(getStoragePaths(context));
    }

    /**
     * Copies src to dst, creating dst's parent folders; failures are only logged.
     */
    public static void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = dst.getParentFile();
            // The parent is null when dst is a bare name with no folder part.
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            StreamUtils.copyStream(in, out, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whichever step failed, including opening dst after src was
            // already open.
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Copies a lyric file found by a scan into the lyric folder, unless a file of that name is
     * already there.
     */
    public static void addLyricFile(File file) {
        File target = new File(LrcPathConfig.lrcDir, file.getName());
        // An existing file of that name is kept as is, even if its content differs.
        if (!target.exists()) {
            copyFile(file, target);
        }
    }

    /**
     * True for the extensions mp3, wav, ogg, m4a, aac, flac, wma, amr, ape and mid (any case).
     */
    public static boolean isAudioFile(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        // No dot, or a trailing dot as in "song.", is not audio. The dot is searched over the
        // whole path, so "dir.v2/song" yields "v2/song", which matches nothing.
        if (dot < 0 || dot == path.length() - 1) {
            return false;
        }
        // Locale.US keeps "MID" lowercasing to "mid"; in a Turkish locale the "I" would become a
        // dotless ı and miss the set.
        return AUDIO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
