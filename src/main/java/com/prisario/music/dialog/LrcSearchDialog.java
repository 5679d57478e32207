/*
 * Lets the user pick a local .lrc file for one song. onCreateView puts the song's title in the
 * keyword box and searches at once. search empties the shared files list, walks every storage root
 * on WidgetTaskExecutor through collect, sorts the hits by name and swaps them into files on the
 * UI thread. Tapping a row copies that file to the title-based lyric path and signals the play
 * service. Browse passes the song to ActivityLrcBrowse and closes the dialog.
 */
package com.prisario.music.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLrcBrowse;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.FileUtil;
import com.prisario.music.util.LrcPathConfig;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import media.soufplayer.musicplayer.R;

/**
 * Finds a lyric file for a song among the .lrc files on storage whose names contain a keyword (the
 * title at first); a picked file is copied into the lyric folder under the song's title. There is
 * no online search: "Browse files" opens the file browser instead.
 */
public class LrcSearchDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * collect checks this cap before each child, and a file is added only while fewer than 50 are
     * found, so the list never holds more than 50 files.
     */
    private static final int MAX_RESULTS = 50;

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

    /**
     * Read from the arguments in onCreateView; its title gives both the first keyword and the copy
     * target.
     */
    private Music music;
    private EditText editText;
    private TextView emptyText;
    /** The adapter's rows; replaced whole by each search result. */
    private final ArrayList<File> files = new ArrayList<File>();
    /**
     * Backed directly by files, so changing that list and calling notifyDataSetChanged is all a
     * refresh needs.
     */
    private ArrayAdapter<File> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        music = (Music) getArguments().getSerializable("music");
        View view = inflater.inflate(R.layout.dialog_lrc_search, null);
        editText = (EditText) view.findViewById(R.id.lrc_search_edit);
        emptyText = (TextView) view.findViewById(R.id.lrc_search_empty);
        ListView listView = (ListView) view.findViewById(R.id.lrc_search_list);
        adapter = new ArrayAdapter<File>(activity, R.layout.lrc_browser_list_item, R.id.lrc_browser_item_title, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter would show File.toString(), which is the full path, so the title is
                // overwritten with just the file name.
                View row = super.getView(position, convertView, parent);
                ((ImageView) row.findViewById(R.id.lrc_browser_item_image)).setImageResource(R.drawable.file_lrc);
                ((TextView) row.findViewById(R.id.lrc_browser_item_title)).setText(getItem(position).getName());
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Shown only while files is empty; search switches its text between a searching message
        // and a no-results message.
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.lrc_search_button).setOnClickListener(this);
        view.findViewById(R.id.lrc_search_browse).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // The first search uses the title untrimmed; an empty title gives key "", which every .lrc
        // stem contains, so every .lrc file matches up to the cap.
        editText.setText(music.getTitle());
        search(music.getTitle());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lrc_search_button:
                // Trimmed here, unlike the first search; an empty keyword only shows a toast and
                // leaves the previous results in place.
                String keyword = editText.getText().toString().trim();
                if (keyword.isEmpty()) {
                    ToastUtils.showToast(activity, R.string.lrc_search_keyword);
                } else {
                    search(keyword);
                }
                break;
            case R.id.lrc_search_browse:
                activity.startActivity(new Intent(activity, ActivityLrcBrowse.class).putExtra("music", music));
                dismiss();
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes files directly because the adapter's rows are that list; the service
        // action is sent only after copyFile returns.
        FileUtil.copyFile(files.get(position), lyricFile());
        MusicPlayService.sendAction(activity, "opraton_action_change_lrc");
        dismiss();
    }

    /** Where the picked lyric is copied: the lyric folder, named after the title. */
    private File lyricFile() {
        // The path LrcPathConfig.titleLrcFile gives for the song's title; the same file is both
        // the copy target and the one excluded from results.
        return LrcPathConfig.titleLrcFile(music.getTitle());
    }

    /**
     * Walks the storage roots on WidgetTaskExecutor for up to 50 .lrc files whose names contain
     * the keyword (ignoring case) and shows them sorted by name.
     */
    private void search(String keyword) {
        // The old rows are cleared before the walk starts, so a slow walk never shows stale hits
        // under a new keyword.
        files.clear();
        adapter.notifyDataSetChanged();
        emptyText.setText(R.string.get_lrc_from_net);
        // A final local, because the background runnable has to post the result back through the
        // activity.
        final Activity activity = this.activity;
        // Lowercased once, to match collect's lowercased names: keyword "Hello" matches "HELLO
        // World.lrc", whose stem becomes "hello world".
        final String key = keyword.toLowerCase();
        // Copying the target onto itself would empty it.
        final File target = lyricFile();
        // The roots are fetched on the UI thread, before the background task starts.
        final List<String> roots = FileUtil.getStoragePaths(activity);
        WidgetTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<File> found = new ArrayList<File>();
                for (String root : roots) {
                    // Every root fills the same found list, so the 50-file cap covers all roots
                    // together, and later roots may get no turn.
                    collect(new File(root), key, target, found);
                }
                // Sorts only the files the walk reached before the cap. String.compareTo is
                // case-sensitive, so "B.lrc" sorts before "a.lrc".
                Collections.sort(found, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return f1.getName().compareTo(f2.getName());
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the dialog was dismissed before the walk ended, the result is dropped
                        // and the views are left alone.
                        if (isAdded()) {
                            files.clear();
                            files.addAll(found);
                            adapter.notifyDataSetChanged();
                            // Set after the walk, so it shows only when nothing was found.
                            emptyText.setText(R.string.lrc_search_none);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the matching .lrc files under dir, through folders that exist, are readable and not
     * hidden, until there are MAX_RESULTS.
     */
    private static void collect(File dir, String key, File target, List<File> found) {
        // listFiles gives null for a folder it cannot list, which ends this branch quietly.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (found.size() >= MAX_RESULTS) {
                return;
            }
            String name = file.getName().toLowerCase();
            // Hidden entries are skipped whether they are files or folders, so nothing under a
            // hidden folder is searched.
            if (!file.exists() || !file.canRead() || file.isHidden()) {
                continue;
            } else if (file.isDirectory()) {
                collect(file, key, target, found);
            } else if (name.endsWith(".lrc") && name.substring(0, name.length() - 4).contains(key) && !file.equals(target)) {
                found.add(file);
            }
        }
    }
}
