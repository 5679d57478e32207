package com.prisario.music.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.model.cover.ArtworkQuery;
import com.prisario.music.model.cover.BaiduCoverUrlBuilder;
import com.lb.library.ToastUtils;

import media.soufplayer.musicplayer.R;

/**
 * Album-art search for a song or a set: album and artist words, prefilled from the query, open an
 * album-cover image search in the browser. Nothing in the app stores a chosen cover.
 */
public class ArtworkDialog extends BaseDialogFragment implements View.OnClickListener {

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

    private EditText albumEdit;
    private EditText artistEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The query comes from the arguments; its album and artist prefill the fields.
        ArtworkQuery query = (ArtworkQuery) getArguments().getSerializable("query");
        View view = inflater.inflate(R.layout.dialog_artwork, null);
        albumEdit = (EditText) view.findViewById(R.id.artwork_album_edit);
        artistEdit = (EditText) view.findViewById(R.id.artwork_artist_edit);
        albumEdit.setText(query.album);
        artistEdit.setText(query.artist);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    /**
     * OK searches (the album words take the builder's song slot) unless both fields are empty;
     * both buttons dismiss, except OK on empty fields.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // Both values are trimmed, so fields holding only spaces count as empty.
            String album = albumEdit.getText().toString().trim();
            String artist = artistEdit.getText().toString().trim();
            if (album.isEmpty() && artist.isEmpty()) {
                ToastUtils.showToast(activity, R.string.input_error);
                // Returns without dismissing, so the user can correct the fields.
                return;
            }
            String url = new BaiduCoverUrlBuilder().buildSearchUrl(artist, album);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(activity, R.string.no_browser);
            }
        }
        // Reached by Cancel, and by OK after a search attempt.
        dismiss();
    }
}
