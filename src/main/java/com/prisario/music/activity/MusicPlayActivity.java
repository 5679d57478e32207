package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.list.PlayContentFragment;
import com.prisario.music.activity.list.PlayControlFragment;
import com.prisario.music.activity.list.PlayListFragment;
import com.prisario.music.util.AppSettings;

import media.soufplayer.musicplayer.R;

/**
 * Now-playing screen: the main page holds the song pages (PlayContentFragment) over the controls
 * (PlayControlFragment); the queue (PlayListFragment) is an extra page that covers it while shown.
 */
public class MusicPlayActivity extends BaseActivity {

    private View mainPage;
    private View extraPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        mainPage = findViewById(R.id.play_main_page);
        extraPage = findViewById(R.id.play_extra_page);
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them, so adding them again would stack duplicates in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.play_content_container, new PlayContentFragment())
                    .add(R.id.play_control_container, new PlayControlFragment())
                    .add(R.id.play_extra_page, new PlayListFragment())
                    .commit();
        } else if (savedInstanceState.getBoolean("extra_page")) {
            // Reopens the queue page if it was showing when state was saved. Otherwise the main
            // page stays, as the layout gives it.
            showExtraPage();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate. GONE and INVISIBLE both save as false.
        outState.putBoolean("extra_page", extraPage.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lyric full-screen setting may have changed while away, so the visualizer is set
        // again on every resume.
        onLrcModeChanged(false);
    }

    /**
     * Leaves the queue page first; the song pages are rebuilt then, so they follow the order the
     * queue was dragged into.
     */
    @Override
    public void onBackPressed() {
        if (extraPage.getVisibility() == View.VISIBLE) {
            // Both pages are flipped together, so exactly one of them is visible at a time.
            extraPage.setVisibility(View.GONE);
            mainPage.setVisibility(View.VISIBLE);
            ((PlayContentFragment) getSupportFragmentManager().findFragmentById(R.id.play_content_container))
                    .onDataChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by PlayContentFragment when the lyric page switches between collapsed and full
     * screen: the visualizer is hidden while the lyrics are full screen. {@code flag} is not read.
     */
    public void onLrcModeChanged(boolean flag) {
        findViewById(R.id.music_play_visualizer)
                .setVisibility(AppSettings.getInstance().isLrcFullScreen() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the queue page (PlayListFragment) over the song pages.
     */
    public void showExtraPage() {
        extraPage.setVisibility(View.VISIBLE);
        mainPage.setVisibility(View.GONE);
    }
}
