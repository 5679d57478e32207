/*
 * Lets the user tick songs from one music set and apply bulk actions to them: share, add to
 * favourites, add to a playlist, and remove or delete. onCreate reads the set from the intent,
 * wires the title bar and the four action buttons to onClick, then calls onDataChanged to load the
 * set's songs from FavouriteManager into the adapter, and updateSkin to colour the views. The
 * selectedSongs list is the shared selection state: row clicks and the select-all toggle change
 * it, the adapter reads it to draw check marks, and the action buttons consume it. The set id
 * chooses how delete behaves and how the delete button is labelled.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.dialog.LoadingDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.dialog.AddToPlaylistDialog;
import com.prisario.music.dialog.DeleteDialog;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.MusicAdapter;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.DensityUtils;
import com.lb.library.TextViewUtil;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.soufplayer.musicplayer.R;

/**
 * 音乐列表编辑界面
 */
public class ActivityEdit extends BaseActivity implements View.OnClickListener {
    private MusicRecyclerView recyclerView;
    private MusicEditAdapter adapter;
    private TextView tipView;
    private ImageView selectAllView;
    private View titleLayout;
    private MusicSet musicSet;

    /**
     * Selection shared by rows, select-all and actions; membership uses Music equality through
     * contains and remove, so the same song from two rows counts as one.
     */
    private final ArrayList<Music> selectedSongs = new ArrayList<>();
    /**
     * Read when holders are built, so rows created before a skin change keep the colours they got
     * in their constructor.
     */
    private ThemeStyle skin = MyApplication.instance.skinConfig;

    /**
     * 分享文件
     */
    private void share(ArrayList<Music> musics) {
        // No selection means a toast and no intent.
        if (musics.isEmpty()) {
            ToastUtils.showToast(this, R.string.select_musics_empty);
            return;
        }

        // Each song path becomes a file Uri, in selection order.
        ArrayList<Uri> list = new ArrayList<Uri>();
        for (int i = 0; i < musics.size(); i++) {
            File file = new File(musics.get(i).getPath());
            list.add(Uri.fromFile(file));
        }
        boolean isMultiMusic = list.size() > 1;
        Intent intent = new Intent(
                isMultiMusic ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (isMultiMusic) {
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        } else {
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, list.get(0));
        }
        startActivity(Intent.createChooser(intent, getString(R.string.slidingmenu_share)));
    }

    /**
     * 收藏为我喜欢的音乐
     */
    private void addToFavourite(final ArrayList<Music> musics) {
        // The loading dialog is shown on the UI thread before the work starts and is hidden from
        // the posted Runnable.
        beginProgress();
        new Thread() {
            @Override
            public void run() {
                // Adds the songs to the set with id 1; the result is false when nothing was added,
                // which selects the list_contains_music toast instead of set_fav_tips.
                final boolean added = FavouriteManager.getInstance().addMusicsToSet(musics, 1);
                MusicPlayService.sendActionWithArg(ActivityEdit.this, "opraton_action_update_widget", 0);
                MusicPlayService.refreshService(ActivityEdit.this);
                // Toast, dialog and selection reset must run on the UI thread, so they are posted
                // back after the store and service updates finish.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ActivityEdit.this, added ? R.string.set_fav_tips : R.string.list_contains_music);
                        endProgress();
                        clearSelection();
                    }
                });
            }
        }.start();
    }

    /**
     * 开始显示进度
     */
    private void beginProgress() {
        LoadingDialog.showLoading(this);
    }


    /**
     * 关闭进度
     */
    private void endProgress() {
        LoadingDialog.hideLoading();
    }

    /**
     * 更新选择状态
     */
    private void updateSelectionState() {
        // Select-all shows as ticked only when something is selected and the count equals the row
        // count; with 0 songs it stays unticked.
        selectAllView.setSelected(!selectedSongs.isEmpty() && selectedSongs.size() == adapter.getItemCount());
        tipView.setText(getString(R.string.select_musics, selectedSongs.size()));
    }

    /**
     * 清除选择状态
     */
    public void clearSelection() {
        selectedSongs.clear();
        // Rebinding every row makes each check mark read the now-empty selection.
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }


    /**
     * 根据资源ID获取图片，并设置固定的显示边界
     */
    protected Drawable resizeDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // A 20dp square bound is needed because setCompoundDrawables draws with the bounds already
        // set on the drawable.
        int width = DensityUtils.dp2px(this, 20.0F);
        drawable.setBounds(0, 0, width, width);
        return drawable;
    }

    /**
     * 当皮肤更新时，更改相关界面颜色
     */
    @Override
    public void updateSkin() {
        super.updateSkin();
        // The views are found in onCreate, so a call that arrives before that skips the
        // recolouring.
        if (selectAllView != null) {
            skin = MyApplication.instance.skinConfig;
            selectAllView.setImageDrawable(skin.createPlainCheckDrawable(this));
             titleLayout.setBackgroundColor(skin.getTintColor());
        }
    }

    /**
     * 重新加载列表并清空选择
     */
    @Override
    public void onDataChanged() {
        // Cleared before the list is replaced, so no song from the old list stays selected.
        selectedSongs.clear();
        adapter.setSongs(FavouriteManager.getInstance().getMusicList(musicSet));
        updateSelectionState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_back:
                onBackPressed();
                break;
            case R.id.main_info_selectall:
                // The toggle is flipped first; then the selection is either every adapter song or
                // empty, and all rows are rebound to match.
                v.setSelected(!v.isSelected());
                selectedSongs.clear();
                if (v.isSelected()) {
                    selectedSongs.addAll(adapter.songs);
                }
                adapter.notifyDataSetChanged();
                updateSelectionState();
                break;
            case R.id.main_info_add:
                if (selectedSongs.isEmpty()) {
                    ToastUtils.showToast(this, R.string.select_musics_empty);
                } else {
                    AddToPlaylistDialog.newInstanceForMusics(selectedSongs)
                            .show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.main_info_delete:
                if (selectedSongs.isEmpty()) {
                    ToastUtils.showToast(this, R.string.select_musics_empty);
                    break;
                }
                // Set -2 and positive set ids remove the songs only from the list; set 1 also
                // sends an update_music action; any other id, such as the default -1, goes to
                // DeleteDialog for confirmation.
                if (musicSet.getId() == -2) {
                    FavouriteManager.getInstance().removeMusics(selectedSongs);
                    MusicPlayService.refreshService(this);
                } else if (musicSet.getId() > 0) {
                    FavouriteManager.getInstance().removeMusicsFromSet(selectedSongs, musicSet.getId());
                    if (musicSet.getId() == 1) {
                        MusicPlayService.sendActionWithData(this, "opraton_action_update_music", null);
                    }
                    MusicPlayService.refreshService(this);
                } else {
                    DeleteDialog.newInstance(selectedSongs).show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.main_info_favourite:
                if (selectedSongs.isEmpty()) {
                    ToastUtils.showToast(this, R.string.select_musics_empty);
                } else {
                    addToFavourite(selectedSongs);
                }
                break;
            case R.id.main_info_share:
                // share reports an empty selection itself.
                share(selectedSongs);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_edit);
        // Without a "set" extra the screen uses MusicSet(-1), which takes the DeleteDialog branch
        // and the equize_edit_delete label.
        musicSet = (MusicSet) getIntent().getSerializableExtra("set");
        if (musicSet == null) {
            musicSet = new MusicSet(-1);
        }

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(findViewById(R.id.layout_list_empty));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is stored in the field here, and onDataChanged at the end of onCreate needs
        // it to be set.
        recyclerView.setAdapter(adapter = new MusicEditAdapter(getLayoutInflater()));
        titleLayout = findViewById(R.id.main_title_layout);
        titleLayout.findViewById(R.id.main_info_back).setOnClickListener(this);
        tipView = (TextView) titleLayout.findViewById(R.id.main_info_tip);
        selectAllView = (ImageView) titleLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.main_info_delete);
        tv.setCompoundDrawables(null, resizeDrawable(R.drawable.edit_delete), null, null);
        tv.setOnClickListener(this);
        // Same id test as the delete branch in onClick, so the label matches the action.
        if (musicSet.getId() == -2 || musicSet.getId() > 0) {
            tv.setText(R.string.remove_from_list);
        } else {
            tv.setText(R.string.equize_edit_delete);
        }

        TextView favouriteView = (TextView) findViewById(R.id.main_info_favourite);
        favouriteView.setCompoundDrawables(null, resizeDrawable(R.drawable.edit_favorite_selector), null, null);
        favouriteView.setOnClickListener(this);
        // Favourites are added to set 1, so the button is disabled when this screen already shows
        // set 1.
        if (musicSet.getId() == 1) {
            favouriteView.setEnabled(false);
        } else {
            favouriteView.setOnClickListener(this);
        }

        tv = (TextView) findViewById(R.id.main_info_add);
        tv.setCompoundDrawables(null, resizeDrawable(R.drawable.edit_add), null, null);
        tv.setOnClickListener(this);

        tv = (TextView) findViewById(R.id.main_info_share);
        tv.setCompoundDrawables(null, resizeDrawable(R.drawable.edit_share), null, null);
        tv.setOnClickListener(this);

        setActionBarHeight(titleLayout);
        // Loads the songs before the skin is applied; both need the views found above.
        onDataChanged();
        updateSkin();
    }

    @Override
    protected void onDestroy() {
        // Hides a loading dialog that a running favourite add may have left open.
        endProgress();
        super.onDestroy();
    }

    /**
     * Holds its own reference to the song list given by setSongs; the select-all toggle reads that
     * list directly.
     */
    private class MusicEditAdapter extends MusicAdapter {

        private LayoutInflater inflater;
        private List<Music> songs;

        public MusicEditAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MusicViewHolder musicHolder = (MusicViewHolder) holder;
            Music music = songs.get(position);
            // The skin's icon for -1 is passed as the fallback cover.
            AlbumArtLoader.setSongCover(musicHolder.albumView, music, skin.getIconRes(-1));
            musicHolder.titleView.setText(music.getTitle());
            musicHolder.artistView.setText(music.getArtist());
            // The holder keeps its song so a row click knows which Music to add or remove.
            musicHolder.music = music;
            // The check mark is taken from the selection on every bind, so recycled rows show the
            // right state.
            musicHolder.checkView.setSelected(selectedSongs.contains(music));
        }

        @Override
        public int getItemCount() {
            // Before the first setSongs call the list is null and the adapter reports 0 rows.
            return songs != null ? songs.size() : 0;
        }


        public void setSongs(List<Music> musics) {
            this.songs = musics;
            notifyDataSetChanged();
        }

        public MusicViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_music_edit_list_item, null);
            return new MusicViewHolder(view);
        }
    }

    private class MusicViewHolder extends MusicAdapter.ViewHolder implements View.OnClickListener {
        ImageView albumView, checkView;
        TextView titleView, artistView;
        Music music;
        View dividerView;

        /**
         * Skin colours and the check drawable are applied once here, not on each bind.
         */
        public MusicViewHolder(View itemView) {
            super(itemView);
            albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            checkView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            dividerView = itemView.findViewById(R.id.music_item_splite);
            if (dividerView != null) {
                dividerView.setBackgroundColor(skin.getPressedColor());
            }
            this.itemView.setOnClickListener(this);
            TextViewUtil.setBackground(this.itemView, skin.getRippleDrawable());
            titleView.setTextColor(skin.getTitleColor());
            artistView.setTextColor(skin.getSubtitleColor());
            checkView.setImageDrawable(skin.createCheckRectDrawable(ActivityEdit.this));
        }

        @Override
        public void onClick(View v) {
            // Only this row's check view is flipped directly, so no adapter refresh is needed;
            // updateSelectionState then syncs the select-all tick and the count text.
            checkView.setSelected(!checkView.isSelected());
            if (checkView.isSelected()) {
                selectedSongs.add(music);
            } else {
                selectedSongs.remove(music);
            }
            updateSelectionState();
        }
    }
}
