package com.prisario.music.model.cover;

import java.io.Serializable;

/**
 * What a cover/tag edit is about: type 0 a song (songId = id), type 1 a set of the given id and
 * name. Callers fill album and artist to prefill the artwork dialog.
 */
public class ArtworkQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public int id;
    public String name;
    public int songId;
    public String album = "";
    public String artist = "";

    public ArtworkQuery(int type, int id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
        // Only type 0 sets songId; for a set query it stays 0.
        if (type == 0) {
            songId = id;
        }
    }
}
