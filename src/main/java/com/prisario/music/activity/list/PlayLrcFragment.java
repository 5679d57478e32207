/*
 * Shows the lyrics of one song as a page in PlayContentFragment's pager. The song comes from the
 * "music" argument on first creation and from saved state afterwards, and onLrcChanged loads its
 * lyrics through LrcLoader. Progress updates move the highlighted line only on the page whose song
 * is the one playing. Tapping the lyrics asks the parent to toggle full screen; in full screen the
 * view fills the page and a search button opens LrcSearchDialog.
 */
package com.prisario.music.activity.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.LrcSearchDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.LrcLoader;
import com.prisario.music.model.lrc.LrcView;
import com.prisario.music.util.AppSettings;
import com.lb.library.DensityUtils;

import media.soufplayer.musicplayer.R;

public class PlayLrcFragment extends BaseFragment implements View.OnClickListener {
    private LrcView lrcView;
    private View searchButton;

    @Override
    public void onProgress(int currPosition) {
        super.onProgress(currPosition);
        // Every page receives progress, so the song check keeps pages for other songs from moving
        // their lines. lrcView is null until onCreateView runs.
        if (song != null && lrcView != null && song.equals(MyApplication.instance.getPlayInfo())) {
            lrcView.updateCurrentLine(currPosition);
        }
    }

    /**
     * In full screen the view fills the parent with equal top and bottom margins, shows the built
     * no-lyrics message and reveals the search button. Otherwise it wraps its content at the
     * bottom of the parent and the button is hidden.
     */
    private void updateLayout(boolean fullScreen) {
        if (lrcView != null) {
            if (fullScreen) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lrcView.setLayoutParams(params);
                params.topMargin = DensityUtils.dp2px(activity, 20f);
                params.bottomMargin = params.topMargin;
                lrcView.setFailedMsg(LrcView.buildNoLrcMessage(activity));
                searchButton.setVisibility(View.VISIBLE);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lrcView.setLayoutParams(params);
                lrcView.setFailedMsg(LrcView.getNoLrcText(activity));
                searchButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.play_lrc_search) {
            // Skipped when there is no song or its id is 0.
            if (song != null && song.getId() != 0) {
                LrcSearchDialog.newInstance(song).show(((BaseActivity) activity).getSupportFragmentManager(), null);
            }
        } else {
            PlayContentFragment fragment = (PlayContentFragment) getParentFragment();
            if (fragment != null) {
                fragment.toggleLrcFullScreen();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_lrc, null);
        searchButton = view.findViewById(R.id.play_lrc_search);
        lrcView = (LrcView) view.findViewById(R.id.music_play_lrc);
        searchButton.setOnClickListener(this);
        lrcView.setOnClickListener(this);
        lrcView.setColor(MyApplication.instance.skinConfig.color);
        // When saved state exists it is used instead of the arguments, so a recreated page keeps
        // the song it was showing.
        if (savedInstanceState == null) {
            song = (Music) getArguments().getSerializable("music");
        } else {
            song = (Music) savedInstanceState.getSerializable("music");
        }
        onLrcChanged();
        updateLayout(AppSettings.getInstance().isLrcFullScreen());
        return view;
    }

    private Music song;

    @Override
    public void onLrcChanged() {
        if (lrcView != null) {
            if (song != null) {
                LrcLoader.loadLrc(song, lrcView);
            } else {
                // With no song, the view's lyrics are cleared instead of loaded.
                lrcView.setTag("");
                lrcView.setLrc(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreateView reads back.
        outState.putSerializable("music", song);
    }
}
