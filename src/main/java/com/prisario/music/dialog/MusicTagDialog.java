/*
 * Edits the title, artist and album of one song. onCreateView fills three fields from the "music"
 * argument. onClick checks the input, skips a save when nothing changed, and disables Save. It
 * then updates the song's MediaStore row on WidgetTaskExecutor, reloads the library and looks up
 * the reloaded song by id. Back on the main thread it either shows a failure and re-enables Save,
 * or hands the fresh song to the play queue, notifies the service and dismisses.
 */
package com.prisario.music.dialog;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.loader.MusicLoader;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.lb.library.ToastUtils;

import media.soufplayer.musicplayer.R;

/**
 * Tag editor for one song (title, artist, album). Save writes the tags to MediaStore, resyncs the
 * library and hands the fresh song to the queue, the screens and the service.
 */
public class MusicTagDialog extends BaseDialogFragment implements View.OnClickListener {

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

    /**
     * Set from the arguments; its id picks the MediaStore row, and its tags are the baseline for
     * the no-change check.
     */
    private Music music;
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;
    /**
     * Kept so a save in progress can disable it, which blocks double submits, and a failed save
     * can enable it again.
     */
    private View saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        music = (Music) getArguments().getSerializable("music");
        View view = inflater.inflate(R.layout.dialog_music_tag, null);
        titleEdit = (EditText) view.findViewById(R.id.music_tag_title_edit);
        artistEdit = (EditText) view.findViewById(R.id.music_tag_artist_edit);
        albumEdit = (EditText) view.findViewById(R.id.music_tag_album_edit);
        titleEdit.setText(music.getTitle());
        artistEdit.setText(music.getArtist());
        albumEdit.setText(music.getAlbum());
        saveButton = view.findViewById(R.id.dialog_button_ok);
        saveButton.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other button, that is Cancel, just closes the dialog.
        if (v.getId() != R.id.dialog_button_ok) {
            dismiss();
            return;
        }
        // Only the title is trimmed and required; artist and album are stored exactly as typed,
        // and empty values are allowed.
        String title = titleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            ToastUtils.showToast(activity, R.string.input_error);
            return;
        }
        String artist = artistEdit.getText().toString();
        String album = albumEdit.getText().toString();
        // A save that changes nothing makes no write: title " Song " trims to "Song", and if that
        // and the other two fields match the stored values, the dialog just closes.
        // TextUtils.equals treats two nulls as equal.
        if (title.equals(music.getTitle()) && TextUtils.equals(artist, music.getArtist())
                && TextUtils.equals(album, music.getAlbum())) {
            dismiss();
            return;
        }
        saveButton.setEnabled(false);
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        // The background and posted code use the application context, not the dialog's activity.
        final Context appContext = activity.getApplicationContext();
        WidgetTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean updated = false;
                try {
                    // update returns the number of rows changed, so only a count above 0 counts as
                    // saved. A SecurityException leaves updated false.
                    updated = appContext.getContentResolver().update(ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), values, null, null) > 0;
                } catch (SecurityException e) {
                    // fails like 0 rows
                }
                Music song = null;
                if (updated) {
                    // The library is reloaded first so the all-music set holds the new tags. The
                    // scan keeps the last song with a matching id, and leaves song null if no song
                    // matches.
                    MusicLoader.load(appContext, true);
                    for (Music each : FavouriteManager.getInstance().getMusicList(MusicSet.createAllMusicSet())) {
                        if (each.getId() == music.getId()) {
                            song = each;
                        }
                    }
                }
                // Final copies, so the posted runnable can read the outcome.
                final boolean saved = updated;
                final Music fresh = song;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog stays open with Save enabled again, so the user
                        // can retry.
                        if (!saved) {
                            ToastUtils.showToast(appContext, R.string.tag_save_failed);
                            saveButton.setEnabled(true);
                            return;
                        }
                        // Passes the reloaded song, which is null if the reload had no song with
                        // this id.
                        getPlayQueue().updateSong(fresh);
                        ToastUtils.showToast(appContext, R.string.equize_save_success);
                        // Sent with null data, followed by a service refresh, so playing views
                        // pick up the new tags.
                        MusicPlayService.sendActionWithData(appContext, "opraton_action_update_music", null);
                        MusicPlayService.refreshService(appContext);
                        dismiss();
                    }
                });
            }
        });
    }
}
