/*
 * Process-wide singleton holding the folders chosen for scanning. When none are chosen, `getPaths`
 * falls back to `FileUtil.getDefaultScanPaths`. When folders are chosen, it returns the live list
 * itself.
 */
package com.prisario.music.model.scan;

import android.content.Context;

import com.prisario.music.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ScanFolderFilter {
	private final List<String> paths = new ArrayList<String>();
	private static ScanFolderFilter instance;

	private ScanFolderFilter() {
	}

	public static ScanFolderFilter getInstance() {
		if (instance == null) {
			instance = new ScanFolderFilter();
		}
		return instance;
	}

	public List<String> getPaths(Context context) {
		return paths.isEmpty() ? FileUtil.getDefaultScanPaths(context) : paths;
	}

	/**
	 * Any stored entry that is a string prefix of the new path, or that has the new path as a
	 * prefix, is dropped, and then the new path is added. With ["/sdcard/Music"], adding either
	 * "/sdcard/Music/Rock" or "/sdcard" replaces the old entry. An exact duplicate is replaced the
	 * same way. The loop runs over a copy so that removing from `paths` is allowed.
	 */
	public void addPath(String path) {
		List<String> list = new ArrayList<String>(paths);
		for (String str : list) {
			if (path.startsWith(str) || str.startsWith(path)) {
				paths.remove(str);
			}
		}
		paths.add(path);
	}

	public void clear() {
		paths.clear();
	}

	public void removePath(String path) {
		paths.remove(path);
	}

	public boolean containsPath(String path) {
		return paths.contains(path);
	}

}
