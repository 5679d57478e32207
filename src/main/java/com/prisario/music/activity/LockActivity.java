package com.prisario.music.activity;

import android.app.KeyguardManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.prisario.music.model.lock.LockRightLayout;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;

import media.soufplayer.musicplayer.R;

/**
 * Lock screen shown over the keyguard while music plays (started by ScreenOffLocker): the current
 * song with previous / play-pause / next. Sliding the page right closes it and asks the system to
 * dismiss the keyguard; back does nothing.
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {

    private ImageView albumView;
    private TextView titleView;
    private TextView artistView;
    private ImageView playPauseView;

    /**
     * The draggable container carries the background, so the slide uncovers the translucent
     * window.
     */
    @Override
    protected boolean hasSkinBackground() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setShowWhenLocked exists from Android 8.1; older versions use the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // Hides the status bar over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock);

        ThemeStyle skin = MyApplication.instance.skinConfig;
        ((ImageView) findViewById(R.id.lock_background))
                .setImageDrawable(skin.background != null ? skin.background : new ColorDrawable(skin.color));
        // May fire more than once; finish is idempotent.
        ((LockRightLayout) findViewById(R.id.lock_root)).setOnSlideCompleteListener(view -> {
            // requestDismissKeyguard exists only from Android 8.0; on older versions the page
            // closes and the keyguard stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).requestDismissKeyguard(this, null);
            }
            finish();
            // No exit animation, so the slide itself is the transition.
            overridePendingTransition(0, 0);
        });

        albumView = (ImageView) findViewById(R.id.lock_album);
        titleView = (TextView) findViewById(R.id.lock_title);
        artistView = (TextView) findViewById(R.id.lock_artist);
        playPauseView = (ImageView) findViewById(R.id.lock_play_pause);
        findViewById(R.id.lock_previous).setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        findViewById(R.id.lock_next).setOnClickListener(this);

        // Shows the current song and play state at once instead of waiting for the next change.
        onSongChanged(MyApplication.instance.getPlayInfo());
        onPlayingChanged(MyApplication.instance.getPlayer().isPlaying());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_previous:
                // MusicPlayService receives these as action strings, so they must match the names
                // it handles.
                MusicPlayService.sendAction(this, "music_action_previous");
                break;
            case R.id.lock_play_pause:
                MusicPlayService.sendAction(this, "music_action_play_pause");
                break;
            case R.id.lock_next:
                MusicPlayService.sendAction(this, "music_action_next");
                break;
        }
    }

    @Override
    public void onSongChanged(Music music) {
        // With no song, the views keep their layout defaults.
        if (music == null) {
            return;
        }
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        // th_music_large stands in when the song has no cover.
        AlbumArtLoader.setSongCover(albumView, music, R.drawable.th_music_large);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playPauseView.setImageResource(playing ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector);
    }

    /**
     * Left empty so back can't leave the lock screen; only the slide closes it.
     */
    @Override
    public void onBackPressed() {
    }
}
