/*
 * Shows a bottom sheet listing the user's playlists, with a footer row for creating a new one, and
 * adds a single song, a whole playlist or a list of songs to whichever playlist is tapped. Each
 * static factory stores one source in the arguments Bundle under "music", "set" or "musics", and
 * onCreateView reads them back, loads the playlist names and sizes the dialog. A row tap passes
 * whichever source is non-null to FavouriteManager, refreshes the play service and toasts the
 * result. The footer instead hands the same source to NewPlaylistDialog with target 3.
 */
package com.prisario.music.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.service.MusicPlayService;
import com.lb.library.DensityUtils;
import com.lb.library.DisplayUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

public class AddToPlaylistDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static AddToPlaylistDialog newInstanceForMusic(Music music) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static AddToPlaylistDialog newInstanceForPlaylist(MusicSet playlist) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("set", playlist);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static AddToPlaylistDialog newInstanceForMusics(ArrayList<Music> musics) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("musics", musics);
        dialog.setArguments(bundle);
        return dialog;
    }

    private ArrayAdapter<String> adapter;
    private Music music;
    private MusicSet playlist;
    private ArrayList<Music> musics;
    /**
     * Display names kept parallel to playlists: names.get(i) is the name of playlists.get(i),
     * which lets onItemClick map a tapped row position straight back to its MusicSet.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<MusicSet> playlists;
    @Override
    protected boolean isBottomPopup() {
        return true;
    }

    private PlayQueue playQueue;

    /**
     * Rebuilds both parallel lists from FavouriteManager; names is cleared and refilled in place
     * rather than replaced, so it stays the same list object the ArrayAdapter is built over.
     */
    private void loadPlaylists() {
        playlists = FavouriteManager.getInstance().getPlaylists(true);
        names.clear();
        for (MusicSet playlist : playlists) {
            names.add(playlist.getName());
        }
    }

    /**
     * Only the footer "create playlist" row uses this listener. Here musics is checked first;
     * otherwise playlist and music are both forwarded, and either may be null, for
     * NewPlaylistDialog to sort out with its own song-first order.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (musics != null) {
            NewPlaylistDialog.newInstanceForMusics(musics, 3).show(((BaseActivity) activity).getSupportFragmentManager(), null);
        } else {
            NewPlaylistDialog.newInstanceForPlaylist(playlist, music, 3).show(((BaseActivity) activity).getSupportFragmentManager(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A factory sets only one key, so the other two fields read back as null, and onItemClick
        // relies on that to pick its source.
        if (getArguments() != null) {
            music = (Music) getArguments().getSerializable("music");
            playlist = (MusicSet) getArguments().getSerializable("set");
            musics = (ArrayList<Music>) getArguments().getSerializable("musics");
        }
        playQueue = MyApplication.instance.getPlayQueue();
        View view = inflater.inflate(R.layout.dialog_music_add, null);
        ListView listView = (ListView) view.findViewById(R.id.music_add_listview);
        loadPlaylists();
        // The footer reuses the list item layout so it looks like the playlist rows. The icon
        // needs explicit 16dp bounds because setCompoundDrawables draws with the drawable's
        // current bounds rather than its intrinsic size.
        TextView add = (TextView) inflater.inflate(R.layout.dialog_music_add_item, null);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_new_list_2);
        int pxSize = DensityUtils.dp2px(activity, 16);
        drawable.setBounds(0, 0, pxSize, pxSize);
        add.setCompoundDrawables(drawable, null, null, null);
        add.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 10));
        add.setText(R.string.create_playlist);
        add.setOnClickListener(this);
        // The footer has its own click listener, so taps on it go to onClick, and onItemClick
        // positions stay within the playlists list.
        listView.addFooterView(add);
        adapter = new ArrayAdapter<String>(activity, R.layout.dialog_music_add_item, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Estimates the content height as two rows more than the number of playlists, each row
        // 44dp, plus one pixel per playlist. For example, 5 playlists give 7 × 44 = 308dp
        // converted to pixels, plus 5px.
        int height = DensityUtils.dp2px(activity, (adapter.getCount() + 2) * 44) + adapter.getCount();
        // 对话框高度
        int defaultHeight = DisplayUtils.getScreenHeight(activity) * 2 / (DisplayUtils.isLandscape(activity) ? 4 : 3);
        // A short list wraps its content; a taller one is capped at defaultHeight so the list
        // scrolls inside the dialog. The cap is two thirds of the screen height in portrait and
        // half in landscape, so a 1920px portrait screen gives 1280px.
        if (height < defaultHeight) {
            setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setDialogHeight(defaultHeight);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        boolean isAddSuccess = false;

        // Sources are tried in the order single song, whole playlist, song list; if all are null,
        // nothing is added and isAddSuccess stays false.
        if (music != null) {
            isAddSuccess = FavouriteManager.getInstance().addToPlaylist(music.getId(), playlists.get(position).getId());

        } else if (playlist != null) {
            isAddSuccess = FavouriteManager.getInstance().addToPlaylist(playlist, playlists.get(position));

        } else if (musics != null) {
            isAddSuccess = FavouriteManager.getInstance().addToPlaylist(musics, playlists.get(position));
        }

        // The update action for a target playlist with id 1 is sent whether or not the add
        // succeeded.
        if (playlists.get(position).getId() == 1) {
            MusicPlayService.sendActionWithData(activity, "opraton_action_update_music", null);
        }

        MusicPlayService.refreshService(activity);
        // A false result from FavouriteManager is reported with the "list contains music" message
        // rather than a generic failure.
        ToastUtils.showToast(activity, isAddSuccess ? R.string.set_fav_tips : R.string.list_contains_music);
        if (activity instanceof ActivityEdit) {
            ((ActivityEdit) activity).clearSelection();
        }
    }

}
