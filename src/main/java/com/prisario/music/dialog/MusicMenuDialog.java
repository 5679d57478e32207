/*
 * Shows a bottom-sheet grid of actions for one song as seen inside a given playlist.
 * buildMenuItems picks the entries, and MenuAdapter renders each one, stamping the item view's id
 * with the entry's text resource. onItemClick switches on that id to enqueue the song, add it to a
 * playlist, set it as ringtone, open artwork management, share the file, remove it from the list
 * or delete the file. A separate detail button opens MusicDetailDialog. Both the "music" and "set"
 * arguments have to be present, since both are dereferenced.
 */
package com.prisario.music.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.cover.ArtworkQuery;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.ActionIntents;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

public class MusicMenuDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    public static MusicMenuDialog newInstance(Music music, MusicSet playlist) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        bundle.putSerializable("set", playlist);
        dialog.setArguments(bundle);
        return dialog;
    }

    private Music music;
    private MusicSet playlist;

    @Override
    protected boolean isBottomPopup() {
        return true;
    }

    /**
     * Always builds six entries: five fixed ones, then one that depends on the playlist id. An id
     * of -2 or any positive id gets "remove"; any other id, for example 0 or -1, gets "delete
     * file" instead.
     */
    private ArrayList<MenuItem> buildMenuItems() {
        ArrayList<MenuItem> items = new ArrayList<MenuItem>();

        items.add(new MenuItem(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        items.add(new MenuItem(R.string.add_to, R.drawable.ic_menu_add));
        items.add(new MenuItem(R.string.dlg_ringtone, R.drawable.ic_menu_ringtone));
        items.add(new MenuItem(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        items.add(new MenuItem(R.string.dlg_share_music, R.drawable.ic_menu_share));

        if (playlist.getId() == -2 || playlist.getId() > 0) {
            items.add(new MenuItem(R.string.dlg_remove, R.drawable.ic_menu_remove));
        } else {
            items.add(new MenuItem(R.string.dlg_delete_file, R.drawable.ic_menu_remove));
        }

        return items;
    }

    /**
     * Serves the MenuItem list to the GridView.
     */
    class MenuAdapter extends BaseAdapter {

        ArrayList<MenuItem> items;
        LayoutInflater inflater;

        public MenuAdapter(LayoutInflater inflater, ArrayList<MenuItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        public MenuItem getMenuItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh view on every call and never reuses convertView.
            View view = inflater.inflate(R.layout.dialog_music_menu_item, null);
            ImageView iconView = (ImageView) view.findViewById(R.id.item_image);
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            MenuItem item = getMenuItem(position);
            iconView.setImageResource(item.iconRes);
            textView.setText(item.textRes);
            // The view id is set to the text resource id, so onItemClick identifies the action
            // from view.getId() rather than from position. This requires every entry's text
            // resource to be distinct.
            view.setId(item.textRes);
            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = (Music) getArguments().getSerializable("music");
            playlist = (MusicSet) getArguments().getSerializable("set");
        }
        View view = inflater.inflate(R.layout.dialog_music_menu, null);
        GridView menu = (GridView) view.findViewById(R.id.music_menu_grid);
        MenuAdapter adapter = new MenuAdapter(inflater, buildMenuItems());
        // Three columns lay the six entries out in two rows.
        menu.setNumColumns(3);
        menu.setAdapter(adapter);
        menu.setOnItemClickListener(this);
        ((TextView) view.findViewById(R.id.music_menu_title)).setText(music.getTitle());
        view.findViewById(R.id.music_menu_detail).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                MusicDetailDialog.newInstance(music).show(getActivityFragmentManager(), null);
            }
        });
        setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed before the action runs, and any follow-up dialog is shown
        // through getActivityFragmentManager().
        dismiss();

        switch (view.getId()) {
            case R.string.dlg_song_detail:
                MusicDetailDialog.newInstance(music).show(getActivityFragmentManager(), null);
                break;

            case R.string.add_to:
                AddToPlaylistDialog.newInstanceForMusic(music).show(getActivityFragmentManager(), null);
                break;

            case R.string.dlg_remove:
                // Removal follows the same id rule that chose the "remove" entry: id -2 goes
                // through removeMusic, and positive ids go through removeFromPlaylist. For
                // playlist 1, the service is also notified when the removed song is the current
                // one.
                if (playlist.getId() == -2) {
                    FavouriteManager.getInstance().removeMusic(music.getId(), 0L, -1);

                } else if (playlist.getId() > 0) {
                    FavouriteManager.getInstance().removeFromPlaylist(music.getId(), playlist.getId());
                    if (playlist.getId() == 1 && music.equals(getPlayQueue().getCurrentSong())) {
                        MusicPlayService.sendActionWithData(activity, "opraton_action_update_music", null);
                    }
                }

                // The service is refreshed after either removal path.
                MusicPlayService.refreshService(activity);
                break;

            case R.string.dlg_delete_file:
                DeleteDialog.newInstance(music).show(getActivityFragmentManager(), null);
                break;

            case R.string.dlg_manage_artwork:
                // The query carries the song id, and album and artist are set afterwards as
                // separate fields.
                ArtworkQuery query = new ArtworkQuery(0, music.getId(), "");
                query.album = music.getAlbum();
                query.artist = music.getArtist();
                ArtworkDialog.newInstance(query).show(getActivityFragmentManager(), null);
                break;

            case R.string.operation_enqueue:
                MusicPlayService.enqueue(activity, music);
                break;

            case R.string.dlg_share_music:
                // Shares the audio file as a stream through a system chooser titled with the share
                // string.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(music.getPath())));
                intent.setType("audio/*");
                startActivity(Intent.createChooser(intent, getString(R.string.dlg_share_music)));
                break;

            case R.string.dlg_ringtone:
                // setRingtone reports success as a boolean, and the toast reflects it.
                boolean result = ActionIntents.setRingtone(activity, music.getId());
                ToastUtils.showToast(activity, result ? R.string.dlg_ringtone_success : R.string.dlg_ringtone_failed);
                break;
        }
    }

    /**
     * Pairs a string resource with an icon resource; textRes also serves as the action key in
     * onItemClick.
     */
    static class MenuItem {
        public MenuItem() {
        }

        public MenuItem(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
        }

        int textRes;
        int iconRes;
    }
}
