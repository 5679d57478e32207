package com.prisario.music.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Settings screen: one check row per playback option.
 * Skeleton for now: an empty screen over the skin background; its content comes with #12.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
