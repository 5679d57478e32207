package com.prisario.music.entity;

import java.io.Serializable;

/**
 * A list of songs: -1 all songs, -2 recently played, -3 recently added, -4 artist, -5 album,
 * -6 folder (name is its path), -8 genre, -9 the saved queue, 1 favourites, above 1 user
 * playlists. Sets of the kinds -4, -5, -6 and -8 share an id and differ by name.
 */
public class MusicSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name = "";
    private int count;
    /**
     * A playlist's position among playlists, matching listtbl.sort.
     */
    private int sort;
    private String coverPath = "";
    private int albumId;

    public MusicSet(int id) {
        this.id = id;
    }

    /**
     * The set of every song, -1 "Local".
     */
    public static MusicSet createAllMusicSet() {
        // The name has no effect on equality, since -1 compares by id alone.
        MusicSet set = new MusicSet(-1);
        set.setName("Local");
        return set;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Same id; for the shared ids -4, -5, -6 and -8 also the same name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        if (id != other.id) {
            return false;
        }
        // Only these kinds compare names. The hash stays the bare id, so all artist sets share one
        // hash value, which is still consistent with equals.
        if (id == -4 || id == -5 || id == -6 || id == -8) {
            return name == null ? other.name == null : name.equals(other.name);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
