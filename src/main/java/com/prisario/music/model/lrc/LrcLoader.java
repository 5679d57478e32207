package com.prisario.music.model.lrc;

import com.prisario.music.entity.Music;

/**
 * Finds and loads the lyrics of a song for an {@link LrcView}. Skeleton: loads nothing yet (#8).
 */
public class LrcLoader {

	/**
	 * Loads the lyrics of {@code music} and hands them to {@link LrcView#setLrcUrl} on the UI
	 * thread.
	 */
	public static void loadLrc(Music music, LrcView view) {
	}

	/**
	 * Source of loaded lyrics, given to {@link LrcParser#setCallback}.
	 */
	public interface LrcLoadCallback {
	}
}
