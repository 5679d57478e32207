/*
 * Walks the configured folders depth-first on a background thread and collects audio files that
 * are larger than a size floor and not yet indexed in MediaStore. Any `.lrc` file found on the way
 * is handed to `FileUtil.addLyricFile` and is not collected. While scanning, the thread posts
 * message 0 with the folder being entered, at most once every 100 ms. At the end it posts message
 * 1 with the collected paths as a `String[]`. `cancel()` may be called from another thread: it
 * stops the recursion and suppresses the final message.
 */
package com.prisario.music.model.scan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.prisario.music.util.AppSettings;
import com.prisario.music.util.FileUtil;
import com.lb.library.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanThread extends Thread {
	/**
	 * Static, so only one `collectPaths` runs at a time across all instances.
	 */
	private static final Object LOCK = new Object();
	ContentResolver resolver;
	private Handler handler;
	private boolean cancelled = false;
	private boolean scanning = false;
	private List<String> foundPaths = new ArrayList<String>();
	private final List<String> folders = new ArrayList<String>();
	private int minSize;

	public MediaScanThread(ContentResolver resolver, Handler handler, List<String> folders) {
		this.resolver = resolver;
		if (folders != null) {
			this.folders.addAll(folders);
		}
		this.handler = handler;
		// The size test in `scanFile` is strict (`length > minSize`). A file needs more than 51200
		// bytes when small files are skipped, and at least 2 bytes otherwise.
		this.minSize = AppSettings.getInstance().isSkipSmallFiles() ? 50 * 1024 : 1;
	}

	private boolean isInMediaStore(String contentPath) {
		boolean exists = false;
		// Read once: cancel() may clear the field from another thread.
		final ContentResolver resolver = this.resolver;
		if (resolver != null) {
			final Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
					new String[] { contentPath }, null);
			if (null != c) {
				exists = c.getCount() > 0;
				c.close();
			}
		}
		return exists;
	}

	long lastUpdate = 0;

	/**
	 * Throttles progress messages. With `lastUpdate` at 0 the first call passes. After a pass at
	 * time 1000, a call at 1050 fails and a call at 1101 passes and stores 1101.
	 */
	private boolean shouldNotify() {
		boolean should = false;
		long time = System.currentTimeMillis();
		if (time - lastUpdate > 100) {
			should = true;
			lastUpdate = time;
		}
		return should;
	}

	public List<String> collectPaths() {
		synchronized (LOCK) {
			scanning = true;
			foundPaths.clear();
			if (folders != null && !folders.isEmpty()) {
				for (String path : folders) {
					File file = new File(path);
					scanFile(file);
				}
			}
			scanning = false;
			// After a cancel this returns null, but `foundPaths` still holds whatever was
			// gathered. `run` ignores the return value and reads the list directly.
			return cancelled ? null : foundPaths;
		}
	}

	public void scanFile(File file) {
		// The same test applies to each root folder, so a hidden or unreadable root is skipped
		// entirely.
		if (cancelled || !isScannable(file)) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// An empty or unlistable directory returns before any progress message is posted for
			// it.
			if (files == null || files.length == 0) {
				return;
			}
			if (shouldNotify() && !cancelled) {
				// what 0: folder currently being scanned
				handler.obtainMessage(0, file.getAbsolutePath()).sendToTarget();
			}
			for (File single : files) {
				scanFile(single);
			}
		} else {
			if (file.getAbsolutePath().toLowerCase().endsWith(".lrc")) {
				FileUtil.addLyricFile(file);
			} else {
				if (file.length() > minSize && FileUtil.isAudioFile(file.getAbsolutePath())) {
					// Each candidate costs one MediaStore query, so only files that pass the
					// cheaper size and extension checks reach it.
					if (!isInMediaStore(file.getAbsolutePath())) {
						foundPaths.add(file.getAbsolutePath());
					}
				}
			}
		}
	}

	public void cancel() {
		cancelled = true;
		// With the resolver cleared, `isInMediaStore` returns false without querying.
		resolver = null;
	}

	public boolean isScannable(File file) {
		return file.exists() && file.canRead() && !file.isHidden();
	}

	public void run() {
		collectPaths();
		int s = 0;
		String[] paths = new String[foundPaths.size()];
		// Removing from index 0 keeps the array in discovery order and leaves `foundPaths` empty
		// afterwards.
		while (!foundPaths.isEmpty()) {
			paths[s] = foundPaths.remove(0);
			s++;
		}
		Logger.logDebug("MediaScannCalculatorThread", "length:" + paths.length);
		if (!cancelled) {
			// what 1: collected file paths
			handler.obtainMessage(1, paths).sendToTarget();
		}
	}
}
