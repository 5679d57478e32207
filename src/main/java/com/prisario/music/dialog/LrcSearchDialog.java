package com.prisario.music.dialog;

import android.os.Bundle;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;

/**
 * Finds a lyric file for a song. Skeleton for now: an empty dialog; the search comes with #8.
 */
public class LrcSearchDialog extends BaseDialogFragment {

    /**
     * The song travels as the argument "music".
     */
    public static LrcSearchDialog newInstance(Music music) {
        LrcSearchDialog dialog = new LrcSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }
}
