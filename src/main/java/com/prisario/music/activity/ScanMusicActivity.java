/*
 * Builds a multi-choice list of the visible subfolders directly under each default scan root and
 * keeps its ticks in step with the shared ScanFolderFilter. It mirrors the scan service through
 * the scanning flag and setScanning. The receiver is registered in onCreate and removed in
 * onDestroy, and it is the only path that turns scanning off once a scan ends. Scanning is turned
 * on directly by the Start tap, or on reopening when the service is already running. folders and
 * the adapter's names are filled in the same loop, so list position i always names folders.get(i).
 */
package com.prisario.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.model.scan.ScanFolderFilter;
import com.prisario.music.service.MediaScanService;
import com.prisario.music.util.ActionIntents;
import com.prisario.music.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.soufplayer.musicplayer.R;

/**
 * Scan screen: ticks the storage folders to scan (none ticked scans the whole storage), starts
 * and stops MediaScanService and shows its broadcasts: the folder walked, the files indexed and
 * the result. Leaving the screen does not stop the scan.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View titleLayout;
    private MusicScanProgressView progressView;
    private TextView pathText;
    private TextView resultText;
    private TextView startButton;
    private ListView folderList;
    /** Paths of the folders listed, in list order. */
    private final List<String> folders = new ArrayList<String>();
    /**
     * Mirrors whether a scan is under way; the Start button reads it to choose between stopping
     * and starting, and only setScanning writes it.
     */
    private boolean scanning;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MediaScanService.ACTION_FOLDER.equals(action)) {
                pathText.setText(intent.getStringExtra("path"));
            } else if (MediaScanService.ACTION_FILE.equals(action)) {
                // Progress shows as done/count and then the path, e.g. "12/40
                // /sdcard/Music/a.mp3"; a missing done or count extra shows as 0.
                pathText.setText(intent.getIntExtra("done", 0) + "/" + intent.getIntExtra("count", 0) + " "
                        + intent.getStringExtra("path"));
            } else if (MediaScanService.ACTION_FINISHED.equals(action)) {
                // A finished broadcast, cancelled or not, re-enables the list and flips the button
                // back to Start before the result text is set.
                setScanning(false);
                // A cancelled scan shows only the stopped text; otherwise the added and total
                // counts fill the result string, each 0 when absent.
                resultText.setText(intent.getBooleanExtra("cancelled", false) ? getString(R.string.scan_stopped)
                        : getString(R.string.scan_result, intent.getIntExtra("added", 0), intent.getIntExtra("total", 0)));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_music);
        titleLayout = findViewById(R.id.main_title_layout);
        setActionBarHeight(titleLayout);
        progressView = (MusicScanProgressView) findViewById(R.id.scan_progress);
        pathText = (TextView) findViewById(R.id.scan_path);
        resultText = (TextView) findViewById(R.id.scan_result);
        startButton = (TextView) findViewById(R.id.scan_start);
        folderList = (ListView) findViewById(R.id.scan_folder_list);
        startButton.setOnClickListener(this);
        findViewById(R.id.music_back).setOnClickListener(this);

        List<String> names = new ArrayList<String>();
        // Only direct children of each root are offered; a root whose listFiles returns null, such
        // as one that cannot be read, is skipped.
        for (String root : FileUtil.getDefaultScanPaths(this)) {
            File[] children = new File(root).listFiles();
            if (children == null) {
                continue;
            }
            // File sorting compares path names, so each root's folders appear alphabetically while
            // the roots keep the order the provider returns.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    // Both lists grow together, so an item position maps to the same folder path
                    // in onItemClick and updateTicks.
                    folders.add(child.getAbsolutePath());
                    names.add(child.getName());
                }
            }
        }
        folderList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        folderList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        folderList.setOnItemClickListener(this);
        // Ticks are read from the stored filter, so earlier choices show again when the screen is
        // reopened.
        updateTicks();
        updateSkin();

        IntentFilter filter = new IntentFilter(MediaScanService.ACTION_FOLDER);
        filter.addAction(MediaScanService.ACTION_FILE);
        filter.addAction(MediaScanService.ACTION_FINISHED);
        // Registering before the running check lets a scan already under way keep updating this
        // screen.
        registerReceiver(receiver, filter);
        if (ActionIntents.isServiceRunning(this, MediaScanService.class.getName())) {
            // Opens in the scanning state instead of idle when the service is still running from
            // an earlier visit.
            setScanning(true);
        }
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        // null while setContentView builds the background layer, before the views are bound
        if (titleLayout != null) {
            titleLayout.setBackgroundColor(MyApplication.instance.skinConfig.getTintColor());
            progressView.setColor(MyApplication.instance.skinConfig.color);
        }
    }

    /**
     * Ticks the folders the filter holds; adding a folder may drop others (nested or same prefix).
     */
    private void updateTicks() {
        for (int i = 0; i < folders.size(); i++) {
            folderList.setItemChecked(i, ScanFolderFilter.getInstance().containsPath(folders.get(i)));
        }
    }

    private void setScanning(boolean scanning) {
        this.scanning = scanning;
        startButton.setText(scanning ? R.string.scan_stop : R.string.scan_start);
        // The folder list is disabled while scanning, so ticks cannot be changed mid-scan.
        folderList.setEnabled(!scanning);
        if (scanning) {
            progressView.startAnimation();
        } else {
            progressView.requestStop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple-choice mode the list has already toggled the tapped item before this
        // listener runs, so its checked state is the new choice.
        if (folderList.isItemChecked(position)) {
            ScanFolderFilter.getInstance().addPath(folders.get(position));
        } else {
            ScanFolderFilter.getInstance().removePath(folders.get(position));
        }
        // All rows are refreshed, not only the tapped one, so the list shows any paths the filter
        // dropped as well.
        updateTicks();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.scan_start:
            if (scanning) {
                // Stopping leaves the button and list as they are; the finished broadcast resets
                // them.
                MediaScanService.stopScan(this);
            } else {
                startService(new Intent(this, MediaScanService.class));
                // The UI switches to scanning at once rather than waiting for a broadcast, and the
                // old result text is cleared for the new run.
                setScanning(true);
                resultText.setText("");
            }
            break;
        case R.id.music_back:
            finish();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering ends the screen's updates; the scan service itself is not stopped here.
        unregisterReceiver(receiver);
        progressView.stopAnimation();
        super.onDestroy();
    }
}
