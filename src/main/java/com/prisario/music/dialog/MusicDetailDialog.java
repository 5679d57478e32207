/*
 * Shows a song's title, album, artist, formatted duration, file size and path. The OK button opens
 * MusicTagDialog for the same song, and cancel only closes. The song comes from the "music"
 * argument that newInstance sets.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.lb.library.DisplayUtils;
import com.lb.library.TimeUtils;

import media.soufplayer.musicplayer.R;

public class MusicDetailDialog extends BaseDialogFragment implements View.OnClickListener {

    public static MusicDetailDialog newInstance(Music music) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    private Music music;


    @Override
    public void onClick(View v) {
        // Both buttons dismiss this dialog first; only OK goes on to open the tag dialog.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                MusicTagDialog.newInstance(music).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // music is dereferenced straight after this, so the dialog has to be created through
        // newInstance with a non-null song.
        if (getArguments() != null) {
            music = (Music) getArguments().getSerializable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_detail, null);
        ((TextView) view.findViewById(R.id.tv_music_detail_name)).setText(music.getTitle());
        ((TextView) view.findViewById(R.id.tv_music_detail_album)).setText(music.getAlbum());
        ((TextView) view.findViewById(R.id.tv_music_detail_artist)).setText(music.getArtist());
        ((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(TimeUtils.formatDuration(music.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(getActivity(), music.getSize()));
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        View contentView = view.findViewById(R.id.dialog_detail_container);
        // measure(0, 0) passes UNSPECIFIED in both directions, giving the content's natural height
        // with no limit. That height is compared to maxHeight, which is two thirds of the screen
        // in portrait or half in landscape.
        contentView.measure(0, 0);
        int maxHeight = DisplayUtils.getScreenHeight(activity) * 2 / (DisplayUtils.isLandscape(activity) ? 4 : 3);
        if (contentView.getMeasuredHeight() > maxHeight) {
            // When the details are taller than maxHeight, the scroll view gets a fixed height of
            // maxHeight so the rest scrolls. The LinearLayout.LayoutParams type requires the
            // scroll view's parent to be a LinearLayout.
            view.findViewById(R.id.dialog_detail_scrollView).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
        }
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }
}
