/*
 * Drives the playback control bar: seek bar and time labels, play/pause, mode, previous and next,
 * equalizer, favourite, and actions on the current song. User input goes out as action strings
 * through MusicPlayService. The BaseFragment callbacks onSongChanged, onProgress,
 * onPlayingChanged, onPlayModeChanged and updateSkin bring the bar back in line with the player. A
 * VisualizerController bound to the player's audio session feeds the visualizer view. It is made
 * in onCreateView, enabled in onStart, disabled in onStop and released in onDestroy.
 */
package com.prisario.music.activity.list;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.AddToPlaylistDialog;
import com.prisario.music.dialog.DeleteDialog;
import com.prisario.music.dialog.MusicDetailDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.model.equalizer.VisualizerController;
import com.prisario.music.model.equalizer.VisualizerView;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.SeekBar;
import com.lb.library.TextViewUtil;
import com.lb.library.TimeUtils;

import java.io.File;

import media.soufplayer.musicplayer.R;

public class PlayControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarListener {
    private VisualizerView visualizerView;
    /**
     * Set in onCreateView; onStart, onStop and onDestroy dereference it, so they rely on
     * onCreateView having run first.
     */
    private VisualizerController visualizerHandler;
    private TextView currTimeView, totalTimeView;
    private SeekBar progressBar;
    private ImageView modeButton, playPauseButton, nextButton, previousButton, equalizerButton, favouriteButton;

    @Override
    public void onSongChanged(Music item) {
        if (item != null) {
            progressBar.setMax(item.getDuration());
            onProgress(MyApplication.instance.getPlayer().getCurrentPosition());
            totalTimeView.setText(TimeUtils.formatDuration(item.getDuration()));
            favouriteButton.setSelected(FavouriteManager.getInstance().isFavourite(item.getId()));
        }
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onStartSeek(SeekBar bar) {
    }

    @Override
    public void onSeekProgress(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags send a seek; programmatic setProgress from onProgress must not seek
        // back.
        if (fromUser) {
            MusicPlayService.sendActionWithArg(activity, "music_action_seek", progress);

        }
    }

    @Override
    public void onProgress(int position) {
        progressBar.setProgress(position);
        currTimeView.setText(TimeUtils.formatDuration(position));
    }

    @Override
    public void onStopSeek(SeekBar bar) {
    }

    @Override
    public void onPlayingChanged(boolean state) {
        playPauseButton.setSelected(state);
    }

    @Override
    public void onPlayModeChanged() {
        // Shows the white icon of the current mode; it is also called at the end of onCreateView
        // so the button matches the mode before any change arrives.
        modeButton.setImageResource(getPlayQueue().getPlayMode().getWhiteIcon());
    }

    @Override
    public void updateSkin() {
        ThemeStyle style = MyApplication.instance.skinConfig.copyWithColorDrawable();
        currTimeView.setTextColor(style.getTitleColor());
        totalTimeView.setTextColor(style.getTitleColor());
        modeButton.setColorFilter(style.getColorFilter());
        playPauseButton.setColorFilter(style.getColorFilter());
        nextButton.setColorFilter(style.getColorFilter());
        previousButton.setColorFilter(style.getColorFilter());
        equalizerButton.setColorFilter(style.getColorFilter());
        visualizerView.setBarColor(128, style.color);
        progressBar.setProgressDrawable(style.createProgressDrawable());
        progressBar.setThumbColorFilter(style.getColorFilter());
    }

    @Override
    public void onClick(View view) {
        Music music;
        switch (view.getId()) {
            case R.id.music_play_control_model:
                MusicPlayService.sendAction(activity, "opraton_action_change_mode");
                break;
            case R.id.music_play_control_previous:
                MusicPlayService.sendAction(activity, "music_action_previous");
                break;
            case R.id.music_play_control_play_pause:
                MusicPlayService.sendAction(activity, "music_action_play_pause");
                break;
            case R.id.music_play_control_next:
                MusicPlayService.sendAction(activity, "music_action_next");

                break;
            case R.id.music_play_control_equalizer:
                Intent equalizer = new Intent(activity, ActivityEqualizer.class);
                activity.startActivity(equalizer);
                break;
            case R.id.music_play_control_favourite:
                // Each action that needs the current song is skipped when that song's id is 0.
                // Favourite sends the song itself with the action, and the favourite button's
                // selected state is set only in onSongChanged.
                music = getPlayQueue().getCurrentSong();
                if (music.getId() != 0) {
                    MusicPlayService.sendActionWithData(activity, "opraton_action_change_favourite", music);
                }
                break;
            case R.id.music_play_control_add:
                music = getPlayQueue().getCurrentSong();
                if (music.getId() != 0) {
                    AddToPlaylistDialog.newInstanceForMusic(music).show(getActivityFragmentManager(), null);
                }
                break;
            case R.id.music_play_control_share:
                music = getPlayQueue().getCurrentSong();
                if (music.getId() != 0) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(music.getPath())));
                    share.setType("audio/*");
                    startActivity(Intent.createChooser(share, getString(R.string.dlg_share_music)));
                }
                break;
            case R.id.music_play_control_detail:
                music = getPlayQueue().getCurrentSong();
                if (music.getId() != 0) {
                    MusicDetailDialog.newInstance(music).show(getActivityFragmentManager(), null);
                }
                break;
            case R.id.music_play_control_remove:
                music = getPlayQueue().getCurrentSong();
                if (music.getId() != 0) {
                    DeleteDialog.newInstance(music).show(getActivityFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_control, null);
        visualizerView = (VisualizerView) view.findViewById(R.id.music_play_visualizer);
        // Tied to the player's audio session so the visualizer follows the playing output. A
        // view built again for the same fragment releases the one made for the old view.
        if (visualizerHandler != null) {
            visualizerHandler.release();
        }
        visualizerHandler = new VisualizerController(MyApplication.instance.getPlayer().getAudioSessionId());
        visualizerView.setVisualizerHandler(visualizerHandler);

        currTimeView = (TextView) view.findViewById(R.id.music_play_curr_time);
        totalTimeView = (TextView) view.findViewById(R.id.music_play_total_time);
        progressBar = (SeekBar) view.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        modeButton = (ImageView) view.findViewById(R.id.music_play_control_model);
        playPauseButton = (ImageView) view.findViewById(R.id.music_play_control_play_pause);
        nextButton = (ImageView) view.findViewById(R.id.music_play_control_next);
        previousButton = (ImageView) view.findViewById(R.id.music_play_control_previous);
        equalizerButton = (ImageView) view.findViewById(R.id.music_play_control_equalizer);
        favouriteButton = (ImageView) view.findViewById(R.id.music_play_control_favourite);

        modeButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        view.findViewById(R.id.music_play_control_add).setOnClickListener(this);
        view.findViewById(R.id.music_play_control_share).setOnClickListener(this);
        view.findViewById(R.id.music_play_control_detail).setOnClickListener(this);
        view.findViewById(R.id.music_play_control_remove).setOnClickListener(this);

        // The BOTTOM_TOP gradient runs from the first colour at the bottom of the control bar to
        // the second at the top.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xcc000000, 0x00000000});
        TextViewUtil.setBackground(view, drawable);

        // Sets the first play/pause, skin and mode state from the player. These methods
        // dereference the views, so the calls must stay after the findViewById calls.
        onPlayingChanged(MyApplication.instance.getPlayer().isPlaying());
        updateSkin();
        onPlayModeChanged();
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the controller before the base class's teardown.
        visualizerHandler.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // The visualizer is enabled only between onStart and onStop.
        visualizerHandler.setEnabled(true);
        super.onStart();
    }

    @Override
    public void onStop() {
        visualizerHandler.setEnabled(false);
        super.onStop();
    }
}
