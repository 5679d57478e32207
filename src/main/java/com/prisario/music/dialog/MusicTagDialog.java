package com.prisario.music.dialog;

import android.os.Bundle;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;

/**
 * Tag editor for one song (title, artist, album). Skeleton for now: an empty dialog; the editor
 * comes with #6.
 */
public class MusicTagDialog extends BaseDialogFragment {

    /**
     * The song travels as the argument "music".
     */
    public static MusicTagDialog newInstance(Music music) {
        MusicTagDialog dialog = new MusicTagDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }
}
