package com.prisario.music.model.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.util.AppSettings;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Syncs the library (FavouriteManager's musictbl) from MediaStore's audio table.
 */
public class MusicLoader {
	private static final String[] PROJECTION = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED };

	/**
	 * Keeps the MediaStore rows whose file exists and is larger than 50 KiB (small files skipped)
	 * or 1 byte: known ids are updated (a duration only when MediaStore has one, so durations
	 * learnt in playback stay), new ids inserted, and stored ids no longer kept deleted with their
	 * playlist memberships and history. All in one transaction.
	 *
	 * @param force false skips the query when the library already holds songs
	 */
	public static LoadResult load(Context context, boolean force) {
		SQLiteDatabase db = FavouriteManager.getInstance().getWritableDatabase();
		int total = (int) DatabaseUtils.queryNumEntries(db, "musictbl");
		// Fast path: a non-empty library is not re-synced unless forced.
		if (!force && total > 0) {
			return new LoadResult(total, 0, 0);
		}
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, null);
		// No cursor means nothing to compare against, so the library is left as it is.
		if (c == null) {
			return new LoadResult(total, 0, 0);
		}
		// Size must be strictly greater than this, so with 1 the files of 0 or 1 byte are skipped
		// too.
		long minSize = AppSettings.getInstance().isSkipSmallFiles() ? 50 * 1024 : 1;
		Set<Long> stored = new HashSet<Long>();
		Set<Long> kept = new HashSet<Long>();
		int added = 0;
		int before;
		db.beginTransaction();
		try {
			// The stored ids are read inside the transaction, so the diff matches what gets
			// written.
			Cursor ids = db.rawQuery("SELECT _id FROM musictbl", null);
			try {
				while (ids.moveToNext()) {
					stored.add(ids.getLong(0));
				}
			} finally {
				ids.close();
			}
			before = stored.size();
			while (c.moveToNext()) {
				String path = c.getString(1);
				long size = c.getLong(7);
				if (path == null || size <= minSize || !new File(path).exists()) {
					continue;
				}
				long id = c.getLong(0);
				ContentValues values = new ContentValues();
				values.put("path", path);
				// Without a MediaStore title, the file name stands in.
				values.put("title", c.isNull(2) ? new File(path).getName() : c.getString(2));
				values.put("artist", c.isNull(3) ? "" : c.getString(3));
				values.put("album", c.isNull(4) ? "" : c.getString(4));
				values.put("album_id", c.getLong(5));
				// No duration key when MediaStore reports 0 or less, so an update keeps the stored
				// duration.
				if (c.getInt(6) > 0) {
					values.put("duration", c.getInt(6));
				}
				values.put("size", size);
				values.put("date_added", c.getLong(8));
				kept.add(id);
				// The MediaStore _id is reused as the library id, so a song keeps its row,
				// playlists and history across syncs.
				if (stored.contains(id)) {
					db.update("musictbl", values, "_id = ?", new String[] { String.valueOf(id) });
				} else {
					values.put("_id", id);
					db.insert("musictbl", null, values);
					added++;
				}
			}
			// What is left are ids gone from MediaStore or now filtered out, such as too small or
			// missing files.
			stored.removeAll(kept);
			for (Long id : stored) {
				String[] args = { String.valueOf(id) };
				db.delete("musictbl", "_id = ?", args);
				db.delete("listmembertbl", "music_id = ?", args);
				db.delete("historytbl", "music_id = ?", args);
			}
			db.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful, an exception rolls everything back; the MediaStore
			// cursor is closed either way.
			db.endTransaction();
			c.close();
		}
		// For example, 10 stored, 3 added and 2 removed gives a total of 11.
		return new LoadResult(before + added - stored.size(), added, stored.size());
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
