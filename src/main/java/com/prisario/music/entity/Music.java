/*
 * A mutable song record whose identity is its id alone: equals and hashCode ignore every other
 * field. updateFrom refreshes all details from another copy but keeps the id. The text fields
 * start as "", so their getters return non-null values until a setter stores null.
 */
package com.prisario.music.entity;

import java.io.Serializable;

/**
 * One song of the library. Two songs are equal when their ids are; id 0 is the empty song.
 * Durations are in milliseconds, sizes in bytes.
 */
public class Music implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only field in equals and hashCode; changing it with setId while the song sits in a
     * hash-based collection stops lookups from finding it.
     */
    private int id;
    /**
     * These texts default to "" rather than null, so empty() and new Music(id) yield blank text
     * fields.
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String path = "";
    private String coverPath = "";
    private int duration;
    private long size;
    private int albumId;

    public Music(int id) {
        this.id = id;
    }

    /**
     * The placeholder for "no song": id 0 and empty texts.
     */
    public static Music empty() {
        return new Music(0);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /**
     * Copies every field except the id from other.
     */
    public void updateFrom(Music other) {
        // Copies field by field; a song with id 5 refreshed from a reloaded copy keeps id 5, and
        // equality with other copies is unchanged.
        title = other.title;
        artist = other.artist;
        album = other.album;
        path = other.path;
        coverPath = other.coverPath;
        duration = other.duration;
        size = other.size;
        albumId = other.albumId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        // Two records with the same id are equal even when their titles or paths differ.
        return id == ((Music) o).id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, consistent with equals.
        return id;
    }
}
