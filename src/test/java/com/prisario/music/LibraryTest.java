/*
 * Drives the app under Robolectric against songs written by Wav.write and handed to a new Host in
 * each test. The first test opens MainActivity, then checks the song list rows, the count on the
 * pager's second page, and set -2 after the player starts. The other two tests go through
 * openScan, which adds Beta.wav after the first sync, and then check a full scan and a scan
 * stopped at once. Results are read through the FavouriteManager and MyApplication singletons, and
 * host.settle() follows each action before its assertions.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.list.MusicListFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.scan.MediaScanThread;
import com.prisario.music.model.scan.ScanFolderFilter;
import com.prisario.music.service.MediaScanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import media.soufplayer.musicplayer.R;

/** The library synced at the start, its counts; the scan screen, run and stopped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    @Test
    public void songListShowsTheFilesAndTheCountsFollow() throws Exception {
        Host host = new Host(Wav.write("Alpha.wav", 88200), Wav.write("Beta.wav", 88200));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();

        RecyclerView list = songsFragment(activity).getView().findViewById(R.id.recyclerview);
        // Two files give two rows, checked by position with Alpha first and Beta second.
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.music_item_title)).getText().toString());
        assertEquals("Beta", ((TextView) list.getChildAt(1).findViewById(R.id.music_item_title)).getText().toString());

        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        host.settle();
        assertEquals("2 songs", ((TextView) activity.findViewById(R.id.list_recent_add_artist)).getText().toString());

        // No row was tapped before this, and starting the player is what makes set -2 report one
        // song.
        MyApplication.instance.getPlayer().start();
        assertEquals(1, FavouriteManager.getInstance().getSetMusicCount(-2));
    }

    @Test
    public void scanFindsTheNewFile() throws Exception {
        Host host = new Host(Wav.write("Alpha.wav", 88200));
        ScanMusicActivity scan = openScan(host);
        scan.findViewById(R.id.scan_start).performClick();
        // The label turns to Stop straight after the click, before any settle has run.
        assertEquals("Stop", ((TextView) scan.findViewById(R.id.scan_start)).getText().toString());
        TextView result = scan.findViewById(R.id.scan_result);
        // Polls up to 100 times at 50 ms, about 5 s in all, until a result appears; the scan
        // reports asynchronously, so each round settles to let its messages reach the screen.
        for (int i = 0; i < 100 && result.getText().length() == 0; i++) {
            Thread.sleep(50);
            host.settle();
        }
        // Beta is the one new file because Alpha was synced at start-up, so the library now holds
        // 2.
        assertEquals("1 new songs, 2 songs in library", result.getText().toString());
        assertTrue(((TextView) scan.findViewById(R.id.scan_path)).getText().length() > 0);
        assertEquals("Start scan", ((TextView) scan.findViewById(R.id.scan_start)).getText().toString());
        assertEquals(2, FavouriteManager.getInstance().getMusicList(new MusicSet(-1)).size());
        // Once the scan has finished, Host finds no running MediaScanService.
        assertNull(host.service(MediaScanService.class));
    }

    @Test
    public void stoppedScanSyncsNothing() throws Exception {
        Host host = new Host(Wav.write("Alpha.wav", 88200));
        ScanMusicActivity scan = openScan(host);
        scan.findViewById(R.id.scan_start).performClick();
        // The second click comes before any settle, so the stop is queued right behind the start.
        scan.findViewById(R.id.scan_start).performClick();
        // Handed straight to the service: a ServiceController idles the main looper before each
        // command, which could let the scan finish in between.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MediaScanService service = Robolectric.buildService(MediaScanService.class).create().get();
        // Start ids 1 then 2 deliver the start intent and then the stop intent in the order they
        // were sent.
        service.onStartCommand(app.getNextStartedService(), 0, 1);
        service.onStartCommand(app.getNextStartedService(), 0, 2);
        host.settle();
        assertEquals("Scan stopped", ((TextView) scan.findViewById(R.id.scan_result)).getText().toString());
        // Set -1 still holds only Alpha, so the stopped scan added nothing.
        assertEquals(1, FavouriteManager.getInstance().getMusicList(new MusicSet(-1)).size());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A stop that comes before the walk begins stays in force: nothing is walked or reported.
        Handler handler = new Handler(Looper.getMainLooper());
        MediaScanThread thread = new MediaScanThread(service.getContentResolver(), handler,
                Collections.singletonList(Host.musicDir().getAbsolutePath()));
        // The thread is cancelled first and then run on the calling thread, so no second thread is
        // started.
        thread.cancel();
        thread.run();
        // Neither message code 0 nor 1 has been posted.
        assertFalse(handler.hasMessages(0) || handler.hasMessages(1));
    }

    /** Starts the app on the host's files, adds Beta.wav to storage and opens More ▸ Scan. */
    private static ScanMusicActivity openScan(Host host) throws Exception {
        // ScanFolderFilter is a shared singleton, and clearing it keeps state from an earlier test
        // out of this scan.
        ScanFolderFilter.getInstance().clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        // Beta is copied only after the first sync, so the library knows Alpha alone and the scan
        // has exactly one new file to find.
        Files.copy(Wav.write("Beta.wav", 88200).toPath(), new File(Host.musicDir(), "Beta.wav").toPath());
        activity.findViewById(R.id.menu_scan).performClick();
        // The click only records the start request, so the scan screen is built by hand from the
        // captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class, intent).setup().get();
        host.settle();
        return scan;
    }

    /**
     * Returns the first MusicListFragment the fragment manager holds, and fails the test if there
     * is none.
     */
    private static Fragment songsFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicListFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no song list");
    }
}
