package com.prisario.music.activity.list;

import android.os.Bundle;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.MusicSet;

/**
 * Song picker that adds the ticked songs to one user playlist, pushed through
 * MainActivity.showFragment. Skeleton for now: no view yet; the picker comes with #7.
 */
public class PlaylistFragment extends BaseFragment {

    /**
     * The playlist that receives the songs travels as the argument "set".
     */
    public static PlaylistFragment newInstance(MusicSet playlist) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", playlist);
        fragment.setArguments(bundle);
        return fragment;
    }
}
