/*
 * Builds the fixed MusicSet entries, each with its id and a localized name, through one private
 * factory. Every call returns a new object, so a caller may change its copy without affecting
 * others.
 */
package com.prisario.music.util;

import android.content.Context;

import com.prisario.music.entity.MusicSet;

import media.soufplayer.musicplayer.R;

/**
 * Makes the built-in sets, a new instance per call, named from the string resources.
 */
public class DefaultSetProvider {

    /** All songs: -1 "Local". */
    public static MusicSet getDefaultSet(Context context) {
        return create(-1, context.getString(R.string.local_music));
    }

    public static MusicSet getFavouriteSet(Context context) {
        // Favourites use the positive id 1; all songs, recent play and recent add use -1, -2 and
        // -3.
        return create(1, context.getString(R.string.favourite));
    }

    public static MusicSet getRecentPlaySet(Context context) {
        return create(-2, context.getString(R.string.recent_play));
    }

    public static MusicSet getRecentAddSet(Context context) {
        return create(-3, context.getString(R.string.recent_add));
    }

    private static MusicSet create(int id, String name) {
        MusicSet set = new MusicSet(id);
        set.setName(name);
        return set;
    }
}
