package com.prisario.music.model.loader;

import android.content.Context;

/**
 * Syncs the library from MediaStore. Skeleton: syncs nothing yet (#3).
 */
public class MusicLoader {

	/**
	 * @param force false skips the query when the library already holds songs
	 */
	public static LoadResult load(Context context, boolean force) {
		return new LoadResult(0, 0, 0);
	}

	/**
	 * Outcome of a sync: songs in the library afterwards, songs added and songs removed.
	 */
	public static class LoadResult {
		public final int total;
		public final int added;
		public final int removed;

		public LoadResult(int total, int added, int removed) {
			this.total = total;
			this.added = added;
			this.removed = removed;
		}
	}
}
