/*
 * Stores the player's state and the user's choices as typed key-value pairs, one key constant per
 * setting. Most getters read one key with a fixed fallback, and the matching setter writes that
 * key back, so a value read before any write is the fallback written in that getter. getPlaylist
 * and isSongSortStored read two keys together, and the view-as-grid pair builds its key from the
 * menu type. One lazily made instance serves all callers and holds no state of its own.
 */
package com.prisario.music.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.MusicSet;

/**
 * The app's settings in the default SharedPreferences of MyApplication.instance. The preferences
 * are looked up on every call, so the first use may come before the application has started
 * (it must not come before instance is set, though). Writes use apply().
 */
public class AppSettings {

    /**
     * These strings are the names stored on the device; renaming one makes its getter return the
     * fallback for values written under the old name.
     */
    private static final String KEY_CURRENT_SONG_ID = "current_song_id";
    private static final String KEY_PLAYLIST_ID = "playlist_id";
    private static final String KEY_PLAYLIST_NAME = "playlist_name";
    private static final String KEY_PLAY_MODE = "play_mode";
    private static final String KEY_FADE = "fade";
    private static final String KEY_PAUSE_ON_UNPLUG = "pause_on_unplug";
    private static final String KEY_PLAY_ON_PLUG = "play_on_plug";
    private static final String KEY_SKIP_SMALL_FILES = "skip_small_files";
    private static final String KEY_DESK_LRC_Y = "desk_lrc_y";
    private static final String KEY_DESK_LRC = "desk_lrc";
    private static final String KEY_LRC_FULL_SCREEN = "lrc_full_screen";
    private static final String KEY_SLEEP_MINUTES = "sleep_minutes";
    private static final String KEY_SLEEP_END_TIME = "sleep_end_time";
    private static final String KEY_WIDGET_4X1_SKIN = "widget_4x1_skin";
    private static final String KEY_WIDGET_4X2_SKIN = "widget_4x2_skin";
    private static final String KEY_ALBUM_SORT = "album_sort";
    private static final String KEY_ALBUM_SORT_REVERSE = "album_sort_reverse";
    private static final String KEY_ARTIST_SORT = "artist_sort";
    private static final String KEY_ARTIST_SORT_REVERSE = "artist_sort_reverse";
    private static final String KEY_SONG_SORT = "song_sort";
    private static final String KEY_SONG_SORT_REVERSE = "song_sort_reverse";
    /**
     * A prefix, not a full key: the view-as-grid pair appends the menu type, so type 3 is stored
     * under "view_as_grid_3".
     */
    private static final String KEY_VIEW_AS_GRID = "view_as_grid_";
    private static final String KEY_WELCOME_SHOWN = "welcome_shown";
    private static final String KEY_LOCK_SCREEN = "lock_screen";
    private static final String KEY_SHAKE = "shake";

    /** Play mode read when none, or an unknown one, is stored. */
    private static final int DEFAULT_PLAY_MODE = 2;

    private static AppSettings instance;

    private AppSettings() {
    }

    /**
     * Synchronized, so two threads making the first call still share one instance; the instance
     * holds nothing, and every value comes from prefs().
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Needs MyApplication.instance to be set already, since it is the Context handed to
        // PreferenceManager.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
    }

    public int getCurrentSongId() {
        // 0 is returned until a song id has been stored.
        return prefs().getInt(KEY_CURRENT_SONG_ID, 0);
    }

    public void setCurrentSongId(int id) {
        prefs().edit().putInt(KEY_CURRENT_SONG_ID, id).apply();
    }

    /**
     * The stored playlist as a new set carrying only id and name; -1 "Local" when none is stored.
     */
    public MusicSet getPlaylist() {
        SharedPreferences p = prefs();
        // Id and name are two keys that setPlaylist writes in one edit, so they change together;
        // -1 and "Local" are read when neither was ever written.
        MusicSet set = new MusicSet(p.getInt(KEY_PLAYLIST_ID, -1));
        String name = p.getString(KEY_PLAYLIST_NAME, "Local");
        // getString can return null for a stored null; the fallback name is used then as well, so
        // the set always gets a non-null name.
        set.setName(name != null ? name : "Local");
        return set;
    }

    public void setPlaylist(MusicSet set) {
        prefs().edit().putInt(KEY_PLAYLIST_ID, set.getId()).putString(KEY_PLAYLIST_NAME, set.getName()).apply();
    }

    /**
     * 0..3; anything else stored reads as the default 2.
     */
    public int getPlayMode() {
        int mode = prefs().getInt(KEY_PLAY_MODE, DEFAULT_PLAY_MODE);
        // setPlayMode stores any int, so the range is kept only here: a stored 5 or -1 reads as 2,
        // while a stored 3 reads as 3.
        return mode < 0 || mode > 3 ? DEFAULT_PLAY_MODE : mode;
    }

    public void setPlayMode(int mode) {
        prefs().edit().putInt(KEY_PLAY_MODE, mode).apply();
    }

    public boolean isFadeEnabled() {
        return prefs().getBoolean(KEY_FADE, false);
    }

    public void setFadeEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_FADE, enabled).apply();
    }

    public boolean isPauseOnUnplug() {
        // Defaults to true, as does skip-small-files; the other switches here default to false
        // until set.
        return prefs().getBoolean(KEY_PAUSE_ON_UNPLUG, true);
    }

    public void setPauseOnUnplug(boolean enabled) {
        prefs().edit().putBoolean(KEY_PAUSE_ON_UNPLUG, enabled).apply();
    }

    public boolean isPlayOnPlug() {
        return prefs().getBoolean(KEY_PLAY_ON_PLUG, false);
    }

    public void setPlayOnPlug(boolean enabled) {
        prefs().edit().putBoolean(KEY_PLAY_ON_PLUG, enabled).apply();
    }

    public boolean isSkipSmallFiles() {
        return prefs().getBoolean(KEY_SKIP_SMALL_FILES, true);
    }

    public void setSkipSmallFiles(boolean enabled) {
        prefs().edit().putBoolean(KEY_SKIP_SMALL_FILES, enabled).apply();
    }

    public int getDeskLrcY(int defaultY) {
        // The fallback comes from the caller, so no default position is fixed in this class.
        return prefs().getInt(KEY_DESK_LRC_Y, defaultY);
    }

    public void setDeskLrcY(int y) {
        prefs().edit().putInt(KEY_DESK_LRC_Y, y).apply();
    }

    public boolean isDeskLrcEnabled() {
        return prefs().getBoolean(KEY_DESK_LRC, false);
    }

    public void setDeskLrcEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_DESK_LRC, enabled).apply();
    }

    public boolean isLrcFullScreen() {
        return prefs().getBoolean(KEY_LRC_FULL_SCREEN, false);
    }

    public void setLrcFullScreen(boolean fullScreen) {
        prefs().edit().putBoolean(KEY_LRC_FULL_SCREEN, fullScreen).apply();
    }

    /**
     * The sleep timer's length in minutes, as setSleepMinutes stored it; 0 when off.
     */
    public int getSleepMinutes() {
        // Minutes and end time are separate keys, and writing one leaves the other unchanged, so
        // callers must write both to keep them in step.
        return prefs().getInt(KEY_SLEEP_MINUTES, 0);
    }

    public void setSleepMinutes(int minutes) {
        prefs().edit().putInt(KEY_SLEEP_MINUTES, minutes).apply();
    }

    /**
     * Wall-clock time (ms) at which the sleep timer ends; 0 when off.
     */
    public long getSleepEndTime() {
        // Stored as a long because wall-clock milliseconds exceed the int range.
        return prefs().getLong(KEY_SLEEP_END_TIME, 0L);
    }

    public void setSleepEndTime(long time) {
        prefs().edit().putLong(KEY_SLEEP_END_TIME, time).apply();
    }

    public int getWidget4x1Skin() {
        return prefs().getInt(KEY_WIDGET_4X1_SKIN, 0);
    }

    public void setWidget4x1Skin(int skin) {
        prefs().edit().putInt(KEY_WIDGET_4X1_SKIN, skin).apply();
    }

    public int getWidget4x2Skin() {
        return prefs().getInt(KEY_WIDGET_4X2_SKIN, 0);
    }

    public void setWidget4x2Skin(int skin) {
        prefs().edit().putInt(KEY_WIDGET_4X2_SKIN, skin).apply();
    }

    public String getAlbumSort() {
        // Fallback sort columns are "album" here, "artist" for artists and "title" for songs.
        return prefs().getString(KEY_ALBUM_SORT, "album");
    }

    public void setAlbumSort(String column) {
        prefs().edit().putString(KEY_ALBUM_SORT, column).apply();
    }

    public boolean isAlbumSortReverse() {
        return prefs().getBoolean(KEY_ALBUM_SORT_REVERSE, false);
    }

    public void setAlbumSortReverse(boolean reverse) {
        prefs().edit().putBoolean(KEY_ALBUM_SORT_REVERSE, reverse).apply();
    }

    public String getArtistSort() {
        return prefs().getString(KEY_ARTIST_SORT, "artist");
    }

    public void setArtistSort(String column) {
        prefs().edit().putString(KEY_ARTIST_SORT, column).apply();
    }

    public boolean isArtistSortReverse() {
        return prefs().getBoolean(KEY_ARTIST_SORT_REVERSE, false);
    }

    public void setArtistSortReverse(boolean reverse) {
        prefs().edit().putBoolean(KEY_ARTIST_SORT_REVERSE, reverse).apply();
    }

    /**
     * The song column the song lists are sorted by: "title", "artist" or "album".
     */
    public String getSongSort() {
        return prefs().getString(KEY_SONG_SORT, "title");
    }

    public void setSongSort(String column) {
        prefs().edit().putString(KEY_SONG_SORT, column).apply();
    }

    /**
     * Whether a song sort or order was ever stored; until then the song lists keep their own
     * order (recently played and added by time, the others by title).
     */
    public boolean isSongSortStored() {
        // contains tests presence, not value: after setSongSortReverse(false) alone this is true,
        // even though getSongSort still reads the fallback "title".
        return prefs().contains(KEY_SONG_SORT) || prefs().contains(KEY_SONG_SORT_REVERSE);
    }

    public boolean isSongSortReverse() {
        return prefs().getBoolean(KEY_SONG_SORT_REVERSE, false);
    }

    public void setSongSortReverse(boolean reverse) {
        prefs().edit().putBoolean(KEY_SONG_SORT_REVERSE, reverse).apply();
    }

    /**
     * Whether the sets of that menu type are to be shown as a grid (ViewAsPopup); no screen reads it.
     */
    public boolean isViewAsGrid(int type) {
        // The key is built per type, so each menu type keeps its own flag, and a type never set
        // reads false.
        return prefs().getBoolean(KEY_VIEW_AS_GRID + type, false);
    }

    public void setViewAsGrid(int type, boolean grid) {
        prefs().edit().putBoolean(KEY_VIEW_AS_GRID + type, grid).apply();
    }

    /**
     * True until WelcomeActivity has stored "welcome_shown".
     */
    public boolean needsWelcome() {
        // Inverted: a missing key means the welcome is still needed; this class has no setter for
        // this key.
        return !prefs().getBoolean(KEY_WELCOME_SHOWN, false);
    }

    public boolean isLockScreenEnabled() {
        return prefs().getBoolean(KEY_LOCK_SCREEN, false);
    }

    public void setLockScreenEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_LOCK_SCREEN, enabled).apply();
    }

    public boolean isShakeEnabled() {
        return prefs().getBoolean(KEY_SHAKE, false);
    }

    public void setShakeEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_SHAKE, enabled).apply();
    }
}
