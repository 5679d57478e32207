package com.lb.library.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lb.library.StreamUtils;
import com.lb.library.image.LoaderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * Two-level bitmap cache of the image loader: an in-memory LRU (only when the config asks for it)
 * and a folder of PNG files named by the MD5 of the key (only when disk caching is on). Before
 * init, and for a level that is off, every lookup misses.
 */
public class ImageCache {

    /**
     * Created on first getInstance and shared by the whole process.
     */
    private static ImageCache instance;

    private LruCache<String, Bitmap> memory;

    private File diskDir;

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Memory cache size is an eighth of the heap; the disk folder is the config's cacheDir, or
     * "images" under the app's cache folder.
     */
    public synchronized void init(Context context, LoaderConfig config) {
        if (config.isMemoryCache()) {
            // An eighth of the heap, in KB: a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB.
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            memory = new LruCache<String, Bitmap>(maxKb) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are in KB to match maxKb, so a bitmap under 1 KB counts as 0.
                    return value.getByteCount() / 1024;
                }
            };
        } else {
            // A second init with memory caching off drops the earlier cache.
            memory = null;
        }

        if (config.isDiskCache()) {
            String dir = config.getCacheDir();
            diskDir = dir != null ? new File(dir) : new File(context.getCacheDir(), "images");
        } else {
            diskDir = null;
        }
    }

    public synchronized Bitmap getMemory(String key) {
        if (memory == null || key == null) {
            return null;
        }
        Bitmap bitmap = memory.get(key);
        // A recycled bitmap can't be drawn, so its entry is removed and the lookup misses.
        if (bitmap != null && bitmap.isRecycled()) {
            memory.remove(key);
            return null;
        }
        return bitmap;
    }

    public synchronized void putMemory(String key, Bitmap bitmap) {
        if (memory == null || key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        memory.put(key, bitmap);
    }

    public synchronized Bitmap getDisk(String key) {
        if (diskDir == null || key == null) {
            return null;
        }
        File file = fileOf(key);
        // A missing file is a plain miss; nothing is thrown.
        if (!file.isFile()) {
            return null;
        }
        try {
            // decodeFile returns null for a file it can't decode, and decodes at full size.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void putDisk(String key, Bitmap bitmap) {
        if (diskDir == null || key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The folder is created at the first write; if that fails, nothing is written.
        if (!diskDir.isDirectory() && !diskDir.mkdirs()) {
            return;
        }
        File file = fileOf(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial file, so a later getDisk doesn't decode a cut-off image.
            file.delete();
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    private File fileOf(String key) {
        // Only valid when diskDir is set; every caller checks that first.
        return new File(diskDir, md5(key));
    }

    /**
     * Lower-case hex MD5 of the key, so keys with "/" or ":" make valid file names.
     */
    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned, so %02x always writes two digits: -1 becomes
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present; fall back to a sanitised key anyway.
            return key.replaceAll("[^A-Za-z0-9._-]", "_");
        }
    }
}
