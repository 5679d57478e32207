package com.prisario.music.dialog;

import android.os.Bundle;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.model.cover.ArtworkQuery;

/**
 * Album-art search for a song or a set. Skeleton for now: an empty dialog; its fields come with
 * #6.
 */
public class ArtworkDialog extends BaseDialogFragment {

    /**
     * The query travels as the argument "query".
     */
    public static ArtworkDialog newInstance(ArtworkQuery query) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("query", query);
        dialog.setArguments(bundle);
        return dialog;
    }
}
