/*
 * Tests of the library rules against WAV files that Host copies into the music folder. The tests
 * cover FavouriteManager's playlists, saved queue and play history, MusicLoader's forced and
 * unforced sync, and the list classes. MusicSet ids select the list: -1 is the library, -2 is
 * history and -9 is the saved queue, as the asserts read them. Each test builds its own Host, so
 * storage and the database start empty.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.loader.MusicLoader;
import com.prisario.music.view.BaseRecyclerAdapter;
import com.prisario.music.view.recycle.ItemTouchCallback;
import com.prisario.music.view.recycle.MusicRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's rules: playlists, queue and history in FavouriteManager, MusicLoader's sync, the list classes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Alpha and Beta in the library, as the start syncs them. */
    private List<Music> library() throws Exception {
        // Both files are written with the same size argument, and an unforced load adds both to
        // the library set.
        new Host(Wav.write("Alpha.wav", 88200), Wav.write("Beta.wav", 88200));
        MusicLoader.load(app, false);
        return FavouriteManager.getInstance().getMusicList(new MusicSet(-1));
    }

    private static List<Integer> ids(List<Music> musics) {
        List<Integer> ids = new ArrayList<>();
        for (Music music : musics) {
            ids.add(music.getId());
        }
        return ids;
    }

    @Test
    public void playlistsAndSavedQueue() throws Exception {
        List<Music> songs = library();
        FavouriteManager manager = FavouriteManager.getInstance();
        // getPlaylists(true) lists Favourites first, with id 1; Mine gets an id of at least 2.
        MusicSet favourites = manager.getPlaylists(true).get(0);
        assertEquals(1, favourites.getId());
        assertEquals("Favourites", favourites.getName());
        int mine = manager.getPlaylistByName("Mine").getId();
        assertTrue(mine >= 2);
        assertTrue(manager.addToPlaylist(songs.get(0).getId(), mine));
        // Adding the same song twice returns false the second time, so Mine, first in
        // getPlaylists(false), still counts 1.
        assertFalse(manager.addToPlaylist(songs.get(0).getId(), mine));
        assertEquals(1, manager.getPlaylists(false).get(0).getCount());

        // The saved queue keeps the given order: Beta before Alpha.
        manager.savePlaylist(Arrays.asList(songs.get(1), songs.get(0)));
        assertEquals(Arrays.asList(songs.get(1).getId(), songs.get(0).getId()),
                ids(manager.getMusicList(new MusicSet(-9))));
    }

    @Test
    public void historyListsLatestPlayFirstAndKeepsTheDuration() throws Exception {
        List<Music> songs = library();
        FavouriteManager manager = FavouriteManager.getInstance();
        manager.recordPlay(songs.get(0).getId(), 1000L, 0);
        // The play at 2000 lists before the one at 1000, and its duration argument of 1234 is kept
        // on the Music read back.
        manager.recordPlay(songs.get(1).getId(), 2000L, 1234);
        assertEquals(Arrays.asList(songs.get(1).getId(), songs.get(0).getId()), ids(manager.getMusicList(new MusicSet(-2))));
        assertEquals(1234, manager.getMusicList(new MusicSet(-2)).get(0).getDuration());
    }

    @Test
    public void loaderSyncRules() throws Exception {
        // Small.wav is written with 10 * 1024 - 44 and is left out, so the first load's total is
        // 1.
        new Host(Wav.write("Alpha.wav", 88200), Wav.write("Small.wav", 10 * 1024 - 44));
        MusicLoader.LoadResult first = MusicLoader.load(app, false);
        assertEquals(1, first.total);
        int alpha = FavouriteManager.getInstance().getMusicList(new MusicSet(-1)).get(0).getId();
        // Alpha joins playlist 1 and history, so the forced sync below has rows to clear.
        FavouriteManager.getInstance().addToPlaylist(alpha, 1);
        FavouriteManager.getInstance().recordPlay(alpha, 1000L, 0);

        Files.copy(Wav.write("Beta.wav", 88200).toPath(), new File(Host.musicDir(), "Beta.wav").toPath());
        // Beta was copied after the first load; an unforced load adds nothing, and the library
        // still counts 1.
        MusicLoader.LoadResult unforced = MusicLoader.load(app, false);
        assertEquals(0, unforced.added);
        assertEquals(1, FavouriteManager.getInstance().getSetMusicCount(-1));

        assertTrue(new File(Host.musicDir(), "Alpha.wav").delete());
        // A forced load after deleting Alpha adds Beta and removes Alpha, leaving 1. Alpha's
        // playlist rows and history rows go with it, leaving both tables empty.
        MusicLoader.LoadResult forced = MusicLoader.load(app, true);
        assertEquals(1, forced.added);
        assertEquals(1, forced.removed);
        assertEquals(1, forced.total);
        SQLiteDatabase db = FavouriteManager.getInstance().getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "listmembertbl"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "historytbl"));
    }

    @Test
    public void listUnderHeaderBindsDataPositionsAndRefusesTheHeader() {
        final List<Integer> bound = new ArrayList<>();
        // A one-element array, so the anonymous adapter reads the count the test changes.
        final int[] count = { 0 };
        BaseRecyclerAdapter<BaseRecyclerAdapter.BaseHolder> adapter = new BaseRecyclerAdapter<BaseRecyclerAdapter.BaseHolder>() {
            @Override
            public int getDataCount() {
                return count[0];
            }

            @Override
            public BaseHolder onCreateItemHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setMinimumHeight(50);
                return new BaseHolder(row);
            }

            @Override
            public void onBindItemHolder(BaseHolder holder, int position) {
                bound.add(position);
            }
        };
        MusicRecyclerView list = new MusicRecyclerView(app, null);
        View empty = new View(app);
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        // With no data the empty view shows; after notifyDataChanged with 2 items it is hidden.
        assertEquals(View.VISIBLE, empty.getVisibility());
        count[0] = 2;
        adapter.notifyDataChanged();
        assertEquals(View.GONE, empty.getVisibility());

        // With a header, layout binds only data positions 0 and 1: the header is not passed to
        // onBindItemHolder.
        adapter.setHeaderView(new View(app));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(Arrays.asList(0, 1), bound);

        ItemTouchCallback callback = new ItemTouchCallback(new ItemTouchCallback.LongPressListener() {
            @Override
            public boolean canDrag(int position) {
                return position > 0;
            }
        });
        // Adapter position 0 is the header, so a row cannot be dropped over it; position 2, a data
        // row, accepts the drop.
        assertFalse(callback.canDropOver(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0)));
        assertTrue(callback.canDropOver(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2)));
    }
}
