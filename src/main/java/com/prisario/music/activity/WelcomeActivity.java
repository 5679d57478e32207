package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import media.soufplayer.musicplayer.R;

/**
 * First-open page of the equalizer. Start records that it was shown ("welcome_shown", read by
 * AppSettings.needsWelcome) and opens the equalizer; Back just closes it, so it comes again.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key must match the one AppSettings.needsWelcome reads. apply() writes in the
                // background.
                PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this).edit()
                        .putBoolean("welcome_shown", true).apply();
                startActivity(new Intent(WelcomeActivity.this, ActivityEqualizer.class));
                // Finished so that Back from the equalizer does not return to this page.
                finish();
            }
        });
    }
}
