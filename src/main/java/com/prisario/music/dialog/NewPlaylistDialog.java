/*
 * Prompts for a playlist name, then acts according to the integer "target" argument. Target 1
 * renames the passed playlist. Any other value looks up a MusicSet for the name through
 * getPlaylistByName; target 2 then fills it with the current play queue, and target 3 adds a song,
 * a playlist or a song list to it. An empty or already used name shows a toast and keeps the
 * dialog open; only an accepted name refreshes the service and dismisses.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.ToastUtils;

import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

public class NewPlaylistDialog extends BaseDialogFragment implements View.OnClickListener {

    public static NewPlaylistDialog newInstanceForPlaylist(MusicSet playlist, Music music, int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", playlist);
        bundle.putSerializable("music", music);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static NewPlaylistDialog newInstanceForMusics(ArrayList<Music> musics, int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("musics", musics);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    private MusicSet playlist;
    private Music music;
    private ArrayList<Music> musics;

    private EditText nameEdit;
    private int target;

    /**
     * Both validation failures return without dismissing, so the user can correct the name in
     * place.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;

            case R.id.dialog_button_ok:
                // Surrounding spaces are dropped, so "  Road  " becomes "Road" and a name of only
                // spaces becomes empty and is rejected.
                String name = nameEdit.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastUtils.showToast(activity, R.string.equize_edit_input_error);
                } else if (FavouriteManager.getInstance().containsName(name)) {
                    ToastUtils.showToast(activity, R.string.name_exist);
                } else {
                    if (1 == target) {
                        FavouriteManager.getInstance().renamePlaylist(playlist, name);
                        // The rename is persisted first, then mirrored on the passed MusicSet
                        // object so a caller holding it sees the new name.
                        playlist.setName(name);
                    } else {
                        MusicSet newPlaylist = FavouriteManager.getInstance().getPlaylistByName(name);
                        if (2 == target) {
                            // Every song in the current play queue is added to the looked-up
                            // playlist.
                            FavouriteManager.getInstance().addMusicsToSet(getPlayQueue().getSongs(), newPlaylist.getId());
                            ToastUtils.showToast(activity, R.string.equize_save_success);

                        } else if (3 == target) {
                            boolean isAddSuccess = false;
                            // The source is picked song first, then playlist, then list, the same
                            // order as AddToPlaylistDialog.onItemClick. When AddToPlaylistDialog's
                            // footer passes both a playlist and a song, the song wins here.
                            if (music != null) {
                                isAddSuccess = FavouriteManager.getInstance().addToPlaylist(music.getId(), newPlaylist.getId());

                            } else if (playlist != null) {
                                isAddSuccess = FavouriteManager.getInstance().addToPlaylist(playlist, newPlaylist);

                            } else if (musics != null) {
                                isAddSuccess = FavouriteManager.getInstance().addToPlaylist(musics, newPlaylist);
                            }

                            ToastUtils.showToast(activity, isAddSuccess ? R.string.set_fav_tips : R.string.list_contains_music);

                            if (activity instanceof ActivityEdit) {
                                ((ActivityEdit) activity).clearSelection();
                            }
                        }
                    }
                    // Reached for every target once the name passes validation, including targets
                    // other than 1, 2 and 3.
                    MusicPlayService.refreshService(activity);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            playlist = (MusicSet) getArguments().getSerializable("set");
            music = (Music) getArguments().getSerializable("music");
            musics = (ArrayList<Music>) getArguments().getSerializable("musics");
            // A missing target reads as 0, which falls into the non-rename branch without adding
            // anything.
            target = getArguments().getInt("target", 0);
        }
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        nameEdit = (EditText) view.findViewById(R.id.new_playlist_edittext);
        // In rename mode the title changes and the field is prefilled with the current name, with
        // the cursor placed at its end; for a name "Jazz" the selection index is 4. This branch
        // requires a non-null playlist argument.
        if (1 == target) {
            ((TextView) view.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            nameEdit.setText(playlist.getName());
            nameEdit.setSelection(playlist.getName().length());
        }
        return view;
    }
}
