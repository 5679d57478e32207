/*
 * Drives the rows from three parallel id arrays. onCreate binds row i with its check box and text
 * and seeds the tick from isOn; a row tap flips the tick and passes the new value to store;
 * updateSkin recolours all rows. isOn and store map a row id to its AppSettings getter and setter.
 * Adding a row therefore means extending all three arrays and both switches in step.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;
import com.lb.library.TextViewUtil;

import media.soufplayer.musicplayer.R;

/**
 * Settings screen: one check row per playback option; tapping a row flips and stores it. The lock
 * screen and shake rows also tell the playback service to apply the change.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /** The rows, and in the same order their check boxes and texts. */
    private static final int[] ROW_IDS = {R.id.setting_fade, R.id.setting_unplug_pause, R.id.setting_plug_play,
            R.id.setting_skip_small, R.id.setting_lock_screen, R.id.setting_shake};
    /**
     * Index i here must match ROW_IDS[i], because onCreate looks each id up inside row i.
     */
    private static final int[] CHECK_IDS = {R.id.setting_fade_check, R.id.setting_unplug_pause_check,
            R.id.setting_plug_play_check, R.id.setting_skip_small_check, R.id.setting_lock_screen_check,
            R.id.setting_shake_check};
    private static final int[] TEXT_IDS = {R.id.setting_fade_text, R.id.setting_unplug_pause_text,
            R.id.setting_plug_play_text, R.id.setting_skip_small_text, R.id.setting_lock_screen_text,
            R.id.setting_shake_text};

    private View titleLayout;
    /**
     * Filled by index in onCreate; before that they hold nulls, which updateSkin avoids through
     * its titleLayout check.
     */
    private final View[] rows = new View[ROW_IDS.length];
    private final ImageView[] checks = new ImageView[ROW_IDS.length];
    private final TextView[] texts = new TextView[ROW_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        titleLayout = findViewById(R.id.main_title_layout);
        titleLayout.findViewById(R.id.music_back).setOnClickListener(this);
        for (int i = 0; i < ROW_IDS.length; i++) {
            rows[i] = findViewById(ROW_IDS[i]);
            rows[i].setOnClickListener(this);
            checks[i] = (ImageView) rows[i].findViewById(CHECK_IDS[i]);
            // The tick starts from the stored value, so the screen opens showing what AppSettings
            // holds.
            checks[i].setSelected(isOn(ROW_IDS[i]));
            texts[i] = (TextView) rows[i].findViewById(TEXT_IDS[i]);
        }
        // updateSkin runs after the loop because it needs rows, checks and texts already bound.
        updateSkin();
        setActionBarHeight(titleLayout);
    }

    /** The stored value of a row's setting. */
    private static boolean isOn(int rowId) {
        AppSettings settings = AppSettings.getInstance();
        switch (rowId) {
            case R.id.setting_fade:
                return settings.isFadeEnabled();
            case R.id.setting_unplug_pause:
                return settings.isPauseOnUnplug();
            case R.id.setting_plug_play:
                return settings.isPlayOnPlug();
            case R.id.setting_skip_small:
                return settings.isSkipSmallFiles();
            case R.id.setting_lock_screen:
                return settings.isLockScreenEnabled();
            // Any id not matched above, which among ROW_IDS is only setting_shake, reads the shake
            // setting.
            default:
                return settings.isShakeEnabled();
        }
    }

    /** Stores a row's setting; the lock screen and shake rows also reach the service. */
    private void store(int rowId, boolean on) {
        AppSettings settings = AppSettings.getInstance();
        switch (rowId) {
            case R.id.setting_fade:
                settings.setFadeEnabled(on);
                break;
            case R.id.setting_unplug_pause:
                settings.setPauseOnUnplug(on);
                break;
            case R.id.setting_plug_play:
                settings.setPlayOnPlug(on);
                break;
            case R.id.setting_skip_small:
                settings.setSkipSmallFiles(on);
                break;
            case R.id.setting_lock_screen:
                settings.setLockScreenEnabled(on);
                // The service is told that settings changed; the first four rows are only stored.
                MusicPlayService.sendAction(this, "opraton_action_update_setting");
                break;
            case R.id.setting_shake:
                settings.setShakeEnabled(on);
                MusicPlayService.sendAction(this, "opraton_action_update_setting");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Back is handled first because music_back is not one of the rows.
        if (v.getId() == R.id.music_back) {
            onBackPressed();
            return;
        }
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (ROW_IDS[i] == v.getId()) {
                // The new value is the inverse of the on-screen tick, e.g. a selected check turns
                // off and false is stored.
                boolean on = !checks[i].isSelected();
                checks[i].setSelected(on);
                store(ROW_IDS[i], on);
            }
        }
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        ThemeStyle skin = MyApplication.instance.skinConfig;
        // Light themes get a fixed light grey background; other themes get no background change
        // here.
        if (skin.isLightTheme())
            setBackgroundColor(0xfff1f1f1);
        // titleLayout is null until onCreate has bound the views.
        if (titleLayout != null) {
            titleLayout.setBackgroundColor(skin.getTintColor());
            for (int i = 0; i < ROW_IDS.length; i++) {
                // Each skin change builds a fresh ripple and check drawable for every row, so rows
                // follow the current skin's colours.
                TextViewUtil.setBackground(rows[i], skin.getRippleDrawable());
                checks[i].setImageDrawable(skin.createCheckRectDrawable(this));
                texts[i].setTextColor(skin.getTitleColor());
            }
        }
    }
}
