package com.prisario.music.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.lb.library.Logger;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.util.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import media.soufplayer.musicplayer.R;

/**
 * The song library in the app's SQLite database "music.db": songs (musictbl, synced by
 * MusicLoader through this helper), playlists (listtbl; favourites are playlist 1), their members
 * (listmembertbl; list -9 is the saved play queue) and the play history (historytbl). Public
 * methods are synchronized, since the UI, the widget executor and plain threads call them.
 */
public class FavouriteManager extends SQLiteOpenHelper {
	/**
	 * Members come in stored sort order. The join drops members whose song is no longer in
	 * musictbl.
	 */
	private static final String MEMBERS_OF = "SELECT m.* FROM musictbl m JOIN listmembertbl l ON m._id = l.music_id WHERE l.list_id = ? ORDER BY l.sort";
	/**
	 * The (list_id, music_id) key makes a duplicate a no-op. The new sort is max + 1, or 0 for an
	 * empty list; for sorts 0, 1 and 4 the next is 5. The list id is bound twice.
	 */
	private static final String INSERT_MEMBER = "INSERT OR IGNORE INTO listmembertbl (list_id, music_id, sort) SELECT ?, ?, COALESCE(MAX(sort) + 1, 0) FROM listmembertbl WHERE list_id = ?";
	/**
	 * 2,592,000 seconds, compared with date_added, which is in seconds.
	 */
	private static final long THIRTY_DAYS_S = 30L * 24 * 60 * 60;

	private static FavouriteManager instance;

	private final Context context;

	private FavouriteManager(Context context) {
		super(context, "music.db", null, 1);
		this.context = context;
	}

	/**
	 * The helper of the running application; built anew (the old one closed) when
	 * MyApplication.instance is another object.
	 */
	public static synchronized FavouriteManager getInstance() {
		// Identity check: a new application object closes the old helper and opens a fresh one.
		if (instance == null || instance.context != MyApplication.instance) {
			if (instance != null) {
				instance.close();
			}
			instance = new FavouriteManager(MyApplication.instance);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE musictbl (_id INTEGER PRIMARY KEY, path TEXT NOT NULL, title TEXT, artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, size INTEGER, date_added INTEGER)");
		// AUTOINCREMENT never reuses ids. Because favourites is inserted first as 1, user lists
		// start at 2, which matches the "above 1" rule.
		db.execSQL("CREATE TABLE listtbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, sort INTEGER)");
		db.execSQL("CREATE TABLE listmembertbl (list_id INTEGER, music_id INTEGER, sort INTEGER, PRIMARY KEY(list_id, music_id))");
		// One row per song, so the history keeps only the latest play time of each song.
		db.execSQL("CREATE TABLE historytbl (music_id INTEGER PRIMARY KEY, play_time INTEGER)");
		// The stored name uses the language at creation; getPlaylists shows favourites from
		// resources instead.
		db.execSQL("INSERT INTO listtbl (_id, name, sort) VALUES (1, ?, 0)", new Object[] { context.getString(R.string.favourite) });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 only
	}

	private ArrayList<Music> queryMusics(String sql, Object... args) {
		// rawQuery binds only strings. SQLite applies the INTEGER affinity of the compared column,
		// so "5" still matches 5.
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = String.valueOf(args[i]);
		}
		ArrayList<Music> musics = new ArrayList<Music>();
		Cursor c = getReadableDatabase().rawQuery(sql, strings);
		try {
			while (c.moveToNext()) {
				// There is no cover column, so coverPath stays "".
				Music music = new Music(c.getInt(c.getColumnIndexOrThrow("_id")));
				music.setPath(c.getString(c.getColumnIndexOrThrow("path")));
				music.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
				music.setArtist(c.getString(c.getColumnIndexOrThrow("artist")));
				music.setAlbum(c.getString(c.getColumnIndexOrThrow("album")));
				music.setAlbumId(c.getInt(c.getColumnIndexOrThrow("album_id")));
				music.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
				music.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
				musics.add(music);
			}
		} finally {
			c.close();
		}
		return musics;
	}

	/**
	 * Songs of the set, always a new list: -1 all, -2 recently played, -3 added in the last 30
	 * days, -4/-5 of the artist/album named, -6 in the folder named, 1, above 1 and -9 the
	 * members; none for -8 and other ids. Sets of id 0 or less, but -9, follow the song sort once
	 * one is stored.
	 */
	public synchronized ArrayList<Music> getMusicList(MusicSet set) {
		ArrayList<Music> musics = querySet(set);
		// Playlists, favourites and the saved queue (-9) keep member order and are never
		// re-sorted.
		if (set.getId() <= 0 && set.getId() != -9 && AppSettings.getInstance().isSongSortStored()) {
			sortSongs(musics);
		}
		return musics;
	}

	/**
	 * Stable sort by the stored song column ("title", "artist" or "album", case-insensitive, null
	 * as ""), reversed when so stored; any other column keeps the order.
	 */
	private static void sortSongs(ArrayList<Music> musics) {
		final String column = AppSettings.getInstance().getSongSort();
		if (!"title".equals(column) && !"artist".equals(column) && !"album".equals(column)) {
			return;
		}
		// Collections.sort is stable, so songs with equal keys keep the query order.
		Collections.sort(musics, new Comparator<Music>() {
			@Override
			public int compare(Music a, Music b) {
				return String.CASE_INSENSITIVE_ORDER.compare(key(a), key(b));
			}

			private String key(Music music) {
				String key = "title".equals(column) ? music.getTitle() : "artist".equals(column) ? music.getArtist() : music.getAlbum();
				return key == null ? "" : key;
			}
		});
		// Reversal follows the sort, so ties come out reversed too.
		if (AppSettings.getInstance().isSongSortReverse()) {
			Collections.reverse(musics);
		}
	}

	private ArrayList<Music> querySet(MusicSet set) {
		int id = set.getId();
		switch (id) {
		case -1:
			// Case-insensitive, unlike the artist and album queries below, which order by title
			// case-sensitively.
			return queryMusics("SELECT * FROM musictbl ORDER BY title COLLATE NOCASE");
		case -2:
			return queryMusics("SELECT m.* FROM musictbl m JOIN historytbl h ON m._id = h.music_id ORDER BY h.play_time DESC");
		case -3:
			// Seconds, not milliseconds. For example, now at 3,000,000 s gives a cutoff of
			// 408,000.
			return queryMusics("SELECT * FROM musictbl WHERE date_added >= ? ORDER BY date_added DESC", System.currentTimeMillis() / 1000 - THIRTY_DAYS_S);
		case -4:
			// Exact, case-sensitive match; a NULL artist never matches.
			return queryMusics("SELECT * FROM musictbl WHERE artist = ? ORDER BY title", set.getName());
		case -5:
			return queryMusics("SELECT * FROM musictbl WHERE album = ? ORDER BY title", set.getName());
		case -6:
			ArrayList<Music> inFolder = new ArrayList<Music>();
			// Monitors are reentrant, so this synchronized call from the same thread is allowed.
			// Only direct children match, not subfolders.
			for (Music music : getMusicList(new MusicSet(-1))) {
				if (set.getName().equals(new File(music.getPath()).getParent())) {
					inFolder.add(music);
				}
			}
			return inFolder;
		default:
			// -8 and any other id get a new empty list.
			if (id > 0 || id == -9) {
				return queryMusics(MEMBERS_OF, id);
			}
			return new ArrayList<Music>();
		}
	}

	/**
	 * User playlists (id above 1) by sort, with favourites (id 1) first when
	 * {@code withFavourite}; each with its count of songs and the album of its first song.
	 */
	public synchronized ArrayList<MusicSet> getPlaylists(boolean withFavourite) {
		ArrayList<MusicSet> sets = new ArrayList<MusicSet>();
		// "_id > 0" includes favourites and "_id > 1" leaves them out. "_id > 1" is 0 for
		// favourites, so they sort first. The count covers only members still in musictbl.
		Cursor c = getReadableDatabase().rawQuery("SELECT t._id, t.name, t.sort,"
				+ " (SELECT COUNT(*) FROM listmembertbl l JOIN musictbl m ON m._id = l.music_id WHERE l.list_id = t._id),"
				+ " (SELECT m.album_id FROM listmembertbl l JOIN musictbl m ON m._id = l.music_id WHERE l.list_id = t._id ORDER BY l.sort LIMIT 1)"
				+ " FROM listtbl t WHERE t._id > ? ORDER BY t._id > 1, t.sort, t._id", new String[] { withFavourite ? "0" : "1" });
		try {
			while (c.moveToNext()) {
				MusicSet set = new MusicSet(c.getInt(0));
				set.setName(set.getId() == 1 ? context.getString(R.string.favourite) : c.getString(1));
				set.setSort(c.getInt(2));
				set.setCount(c.getInt(3));
				set.setAlbumId(c.getInt(4));
				sets.add(set);
			}
		} finally {
			c.close();
		}
		return sets;
	}

	/**
	 * The playlist of that name, created (sorted last) when there is none.
	 */
	public synchronized MusicSet getPlaylistByName(String name) {
		SQLiteDatabase db = getWritableDatabase();
		// Exact, case-sensitive name; the first row wins if several match.
		Cursor c = db.rawQuery("SELECT _id, sort FROM listtbl WHERE name = ?", new String[] { name });
		MusicSet set = null;
		try {
			if (c.moveToFirst()) {
				set = new MusicSet(c.getInt(0));
				set.setSort(c.getInt(1));
			}
		} finally {
			c.close();
		}
		if (set == null) {
			// Favourites always exist, so the max is at least 0; with sorts 0 and 3 the new list
			// gets 4.
			int sort = (int) DatabaseUtils.longForQuery(db, "SELECT COALESCE(MAX(sort), 0) + 1 FROM listtbl", null);
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("sort", sort);
			set = new MusicSet((int) db.insert("listtbl", null, values));
			set.setSort(sort);
		}
		set.setName(name);
		return set;
	}

	/**
	 * Whether a playlist, favourites included, has exactly this name.
	 */
	public synchronized boolean containsName(String name) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM listtbl WHERE name = ?", new String[] { name });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public synchronized void renamePlaylist(MusicSet playlist, String newName) {
		getWritableDatabase().execSQL("UPDATE listtbl SET name = ? WHERE _id = ?", new Object[] { newName, playlist.getId() });
	}

	/**
	 * Deletes a user playlist with its members; its songs stay in the library. Favourites (1) and
	 * the built-in sets (ids up to 1) are left alone.
	 */
	public synchronized void deletePlaylist(int playlistId) {
		// Ids 1 and below return at once. The transaction removes both the members and the list
		// row, or neither.
		if (playlistId <= 1) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM listmembertbl WHERE list_id = ?", new Object[] { playlistId });
			db.execSQL("DELETE FROM listtbl WHERE _id = ?", new Object[] { playlistId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Appends the song to the playlist.
	 *
	 * @return false when the song already is a member
	 */
	public synchronized boolean addToPlaylist(int musicId, int playlistId) {
		return addMember(getWritableDatabase(), musicId, playlistId);
	}

	public synchronized boolean addToPlaylist(MusicSet source, MusicSet target) {
		// Built-in sources come in the stored song sort order.
		return addMusicsToSet(getMusicList(source), target.getId());
	}

	public synchronized boolean addToPlaylist(ArrayList<Music> musics, MusicSet target) {
		return addMusicsToSet(musics, target.getId());
	}

	/**
	 * Appends the songs to the set in one transaction.
	 *
	 * @return true if at least one song was new to it
	 */
	public synchronized boolean addMusicsToSet(ArrayList<Music> musics, int setId) {
		SQLiteDatabase db = getWritableDatabase();
		boolean added = false;
		db.beginTransaction();
		try {
			// One transaction: an exception part way rolls back every insert.
			for (Music music : musics) {
				// The |= operator does not short-circuit, so every song is inserted.
				added |= addMember(db, music.getId(), setId);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return added;
	}

	private boolean addMember(SQLiteDatabase db, int musicId, int listId) {
		SQLiteStatement insert = db.compileStatement(INSERT_MEMBER);
		try {
			insert.bindLong(1, listId);
			insert.bindLong(2, musicId);
			insert.bindLong(3, listId);
			// When OR IGNORE skips a duplicate, no row changes and executeInsert returns -1.
			return insert.executeInsert() != -1;
		} finally {
			insert.close();
		}
	}

	public synchronized void removeFromPlaylist(int musicId, int playlistId) {
		getWritableDatabase().execSQL("DELETE FROM listmembertbl WHERE list_id = ? AND music_id = ?", new Object[] { playlistId, musicId });
	}

	public synchronized void removeMusicsFromSet(ArrayList<Music> musics, int setId) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Music music : musics) {
				// Songs that are not members simply match no row.
				db.execSQL("DELETE FROM listmembertbl WHERE list_id = ? AND music_id = ?", new Object[] { setId, music.getId() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes the song from the play history (set -2); time and duration are not used.
	 */
	public synchronized void removeMusic(int musicId, long time, int duration) {
		getWritableDatabase().execSQL("DELETE FROM historytbl WHERE music_id = ?", new Object[] { musicId });
	}

	/**
	 * Removes the songs from the play history (set -2).
	 */
	public synchronized void removeMusics(ArrayList<Music> musics) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Music music : musics) {
				db.execSQL("DELETE FROM historytbl WHERE music_id = ?", new Object[] { music.getId() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Records a play at {@code time} (ms) in the history (set -2); a duration above 0 is stored
	 * with the song.
	 */
	public synchronized void recordPlay(int musicId, long time, int duration) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// REPLACE keeps one row per song, so a replay moves the song to the top of -2
			// (play_time DESC).
			db.execSQL("INSERT OR REPLACE INTO historytbl (music_id, play_time) VALUES (?, ?)", new Object[] { musicId, time });
			if (duration > 0) {
				// A duration of 0 or less leaves the stored value unchanged.
				db.execSQL("UPDATE musictbl SET duration = ? WHERE _id = ?", new Object[] { duration, musicId });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized boolean isFavourite(int musicId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM listmembertbl WHERE list_id = 1 AND music_id = ?", new String[] { String.valueOf(musicId) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public synchronized int getSetMusicCount(int setId) {
		// Builds the whole list to count it: 0 for -8, and a scan of every song for -6.
		return getMusicList(new MusicSet(setId)).size();
	}

	/**
	 * Stores the order of the playlist's songs: each member's sort becomes its index.
	 */
	public synchronized void saveOrder(List<Music> songs, int playlistId) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < songs.size(); i++) {
				// A song that is not a member matches no row; members absent from songs keep their
				// old sort.
				db.execSQL("UPDATE listmembertbl SET sort = ? WHERE list_id = ? AND music_id = ?", new Object[] { i, playlistId, songs.get(i).getId() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void updatePlaylistSort(List<MusicSet> playlists) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (MusicSet set : playlists) {
				db.execSQL("UPDATE listtbl SET sort = ? WHERE _id = ?", new Object[] { set.getSort(), set.getId() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores the play queue, in order, as the members of set -9.
	 */
	public synchronized void savePlaylist(List<Music> queue) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Cleared first, so the queue is replaced as a whole. A repeated song keeps only its
			// first position: for A, B, A, A gets 0 and B gets 1.
			db.execSQL("DELETE FROM listmembertbl WHERE list_id = -9");
			for (int i = 0; i < queue.size(); i++) {
				db.execSQL("INSERT OR IGNORE INTO listmembertbl (list_id, music_id, sort) VALUES (-9, ?, ?)", new Object[] { queue.get(i).getId(), i });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * No album list is built, so nothing cached needs re-sorting.
	 */
	public synchronized void onAlbumSortChanged() {
		Logger.log("FavouriteManager", "album sort changed");
	}

	/**
	 * No artist list is built, so nothing cached needs re-sorting.
	 */
	public synchronized void onArtistSortChanged() {
		Logger.log("FavouriteManager", "artist sort changed");
	}
}
