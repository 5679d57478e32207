package com.prisario.music.dialog;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.loader.MusicLoader;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import media.soufplayer.musicplayer.R;

/**
 * Confirms a deletion; the argument "type" says what goes: 0 one song's file, 1 several songs'
 * files, 2 a playlist, 3 the play queue (cleared), 4 the files of a set's songs. The title and
 * message follow the type; Cancel dismisses, OK runs the type's action and dismisses.
 */
public class DeleteDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The type goes into the caller's bundle next to the payload.
     */
    private static DeleteDialog create(Bundle bundle, int type) {
        bundle.putInt("type", type);
        DeleteDialog dialog = new DeleteDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Type 0: deletes the file of one song (argument "music").
     */
    public static DeleteDialog newInstance(Music music) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        return create(bundle, 0);
    }

    /**
     * Type 1: deletes the files of several songs (argument "musics").
     */
    public static DeleteDialog newInstance(ArrayList<Music> musics) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("musics", musics);
        return create(bundle, 1);
    }

    /**
     * A dialog for a type without payload, e.g. 3 to clear the play queue.
     */
    public static DeleteDialog newInstanceForType(int type) {
        // Only type 3 works without a payload; the others read theirs in onCreateView.
        return create(new Bundle(), type);
    }

    /**
     * Type 2: deletes a user playlist (argument "set"); its songs stay.
     */
    public static DeleteDialog newInstanceForDeleteList(MusicSet set) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", set);
        return create(bundle, 2);
    }

    /**
     * Type 4: deletes the files of every song in a set (argument "set").
     */
    public static DeleteDialog newInstanceForDeleteMusic(MusicSet set) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", set);
        return create(bundle, 4);
    }

    private int type;
    /**
     * Set only for types 2 and 4, and null for the others.
     */
    private MusicSet set;
    /**
     * The songs whose files types 0 and 1 delete.
     */
    private ArrayList<Music> songs;

    /**
     * Deletes the files in the background; a song counts as deleted when its file is gone, and
     * leaves MediaStore, the library and the queue. A toast tells the outcome, and an ActivityEdit
     * that opened the dialog drops its selection.
     */
    private void deleteFiles(final ArrayList<Music> musics) {
        // The application context is captured because the dialog dismisses right after this call
        // while the work continues. owner is used only to clear an ActivityEdit's selection.
        final Context appContext = activity.getApplicationContext();
        final Activity owner = activity;
        WidgetTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Music> deleted = new ArrayList<Music>();
                for (Music music : musics) {
                    File file = new File(music.getPath());
                    // The return value is not used. Whether the file still exists decides, so a
                    // file that was already gone counts as deleted.
                    file.delete();
                    if (file.exists()) {
                        continue;
                    }
                    deleted.add(music);
                    try {
                        // The MediaStore row is removed by the song's id.
                        appContext.getContentResolver().delete(ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), null, null);
                    } catch (SecurityException e) {
                        // the library still drops the song, its file being gone
                    }
                }
                // The library is reloaded once, after all the files, off the main thread.
                MusicLoader.load(appContext, true);
                // Queue changes and the toast run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (Music music : deleted) {
                            MusicPlayService.removeFromQueue(appContext, music);
                        }
                        MusicPlayService.refreshService(appContext);
                        // Success when at least one file went. For example, 1 deleted out of 3
                        // shows delete_success.
                        ToastUtils.showToast(appContext, deleted.isEmpty() ? R.string.delete_failed : R.string.delete_success);
                        // Only an ActivityEdit that is still open clears its selection.
                        if (owner instanceof ActivityEdit && !owner.isFinishing()) {
                            ((ActivityEdit) owner).clearSelection();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            switch (type) {
                case 0:
                case 1:
                    deleteFiles(songs);
                    break;
                case 2:
                    // Runs on the main thread and needs no background step, unlike the file types.
                    FavouriteManager.getInstance().deletePlaylist(set.getId());
                    MusicPlayService.refreshService(activity);
                    break;
                case 3:
                    MusicPlayService.sendAction(activity, "opraton_action_clear_queue");
                    break;
                case 4:
                    // the set's songs go through type 1's routine
                    deleteFiles(FavouriteManager.getInstance().getMusicList(set));
                    break;
            }
        }
        // Both buttons and every type dismiss; an unknown type only dismisses.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onClick relies on these fields, so a tap can only follow this setup.
        type = getArguments().getInt("type");
        set = (MusicSet) getArguments().getSerializable("set");
        View view = inflater.inflate(R.layout.dialog_delete, null);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_delete_title);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_delete_message);
        switch (type) {
            case 0:
                // Wrapped in a modifiable ArrayList so types 0 and 1 share deleteFiles.
                songs = new ArrayList<Music>(Collections.singletonList((Music) getArguments().getSerializable("music")));
                titleView.setText(R.string.dlg_delete_file);
                messageView.setText(getString(R.string.delete_file_message, songs.get(0).getTitle()));
                break;
            case 1:
                // A copy: in-process the bundle holds the caller's own selection list, which it
                // may clear while the files are deleted.
                songs = new ArrayList<Music>((ArrayList<Music>) getArguments().getSerializable("musics"));
                titleView.setText(R.string.dlg_delete_file);
                messageView.setText(getString(R.string.delete_files_message, songs.size()));
                break;
            case 2:
                titleView.setText(R.string.list_delete);
                messageView.setText(getString(R.string.delete_list_tip, set.getName()));
                break;
            case 3:
                titleView.setText(R.string.clear_queue);
                messageView.setText(R.string.clear_queue_message);
                break;
            case 4:
                titleView.setText(R.string.equize_edit_delete);
                // a folder set is named by the last part of its path, as in MusicSetMenuDialog
                messageView.setText(getString(R.string.delete_set_music_tip,
                        set.getId() == -6 ? new File(set.getName()).getName() : set.getName()));
                break;
        }
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }
}
