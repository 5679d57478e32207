/*
 * Maps the key code of each media-button press to one action string and hands it to
 * MusicPlayService.sendAction; the receiver keeps no state between broadcasts.
 */
package com.prisario.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns headset and remote media buttons into playback actions of MusicPlayService. Only the
 * first ACTION_DOWN of a key counts; a handled ordered broadcast goes no further.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Key-up events and the auto-repeats of a held key are dropped, so one press sends exactly
        // one action.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            // The headset's single button toggles, like a play/pause key.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = "music_action_play_pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = "music_action_start";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = "music_action_pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = "music_action_pause_no_slide";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "music_action_next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "music_action_previous";
                break;
            // Other keys return before sending or aborting, so the broadcast still reaches other
            // receivers.
            default:
                return;
        }
        MusicPlayService.sendAction(context, action);
        // Only an ordered broadcast can be aborted, so a plain one is left alone.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
