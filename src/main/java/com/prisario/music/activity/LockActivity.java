package com.prisario.music.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Lock screen shown over the keyguard while music plays.
 * Skeleton for now: an empty screen over the skin background; its content comes with #12.
 */
public class LockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
