package com.prisario.music.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Now-playing screen: song pages, controls and the queue as an extra page.
 * Skeleton for now: an empty screen over the skin background; its content comes with #5.
 */
public class MusicPlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /**
     * Called by PlayContentFragment when the lyric page switches between collapsed and full
     * screen.
     */
    public void onLrcModeChanged(boolean flag) {
    }

    /**
     * Shows the queue page (PlayListFragment) over the song pages.
     */
    public void showExtraPage() {
    }
}
