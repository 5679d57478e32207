package com.prisario.music.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Theme screen: colour and picture skins.
 * Skeleton for now: an empty screen over the skin background; its content comes with #10.
 */
public class ActivityTheme extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
