package com.prisario.music.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.prisario.music.activity.base.BaseActivity;

/**
 * First-open page of the equalizer.
 * Skeleton for now: an empty screen over the skin background; its content comes with #9.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
