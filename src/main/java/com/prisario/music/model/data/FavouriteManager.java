package com.prisario.music.model.data;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The song library: songs, playlists (favourites are playlist 1), play history and the saved play
 * queue (set -9). Skeleton: an empty library that stores nothing; the database comes with the
 * library issue (#3).
 */
public class FavouriteManager {
	private static FavouriteManager instance;

	private FavouriteManager() {
	}

	public static synchronized FavouriteManager getInstance() {
		if (instance == null) {
			instance = new FavouriteManager();
		}
		return instance;
	}

	/**
	 * Songs of the set, never null.
	 */
	public ArrayList<Music> getMusicList(MusicSet set) {
		return new ArrayList<Music>();
	}

	/**
	 * User playlists, with favourites (id 1) first when {@code withFavourite}.
	 */
	public ArrayList<MusicSet> getPlaylists(boolean withFavourite) {
		return new ArrayList<MusicSet>();
	}

	/**
	 * The playlist of that name, created when there is none.
	 */
	public MusicSet getPlaylistByName(String name) {
		return new MusicSet(0);
	}

	public boolean containsName(String name) {
		return false;
	}

	public void renamePlaylist(MusicSet playlist, String newName) {
	}

	/**
	 * @return false when the song already is a member
	 */
	public boolean addToPlaylist(int musicId, int playlistId) {
		return false;
	}

	public boolean addToPlaylist(MusicSet source, MusicSet target) {
		return false;
	}

	public boolean addToPlaylist(ArrayList<Music> musics, MusicSet target) {
		return false;
	}

	public boolean addMusicsToSet(ArrayList<Music> musics, int setId) {
		return false;
	}

	public void removeFromPlaylist(int musicId, int playlistId) {
	}

	public void removeMusicsFromSet(ArrayList<Music> musics, int setId) {
	}

	/**
	 * Removes the song from the play history.
	 */
	public void removeMusic(int musicId, long time, int duration) {
	}

	public void removeMusics(ArrayList<Music> musics) {
	}

	/**
	 * Records a play in the history (set -2).
	 */
	public void recordPlay(int musicId, long time, int duration) {
	}

	public boolean isFavourite(int musicId) {
		return false;
	}

	public int getSetMusicCount(int setId) {
		return 0;
	}

	/**
	 * Stores the order of the playlist's songs.
	 */
	public void saveOrder(List<Music> songs, int playlistId) {
	}

	public void updatePlaylistSort(List<MusicSet> playlists) {
	}

	/**
	 * Stores the play queue as set -9.
	 */
	public void savePlaylist(List<Music> queue) {
	}

	public void onAlbumSortChanged() {
	}

	public void onArtistSortChanged() {
	}
}
