/*
 * Robolectric tests that drive MainActivity through its song screens on a small library of silent
 * WAVs. Each test first calls start, which writes the files, builds a Host on them, stores each
 * song's artist in the media store and then builds the activity, filling the host and activity
 * fields. Taps go through helpers that find the active song list, the pushed fragment, an added
 * dialog, the latest popup window, or a song-menu entry by its label's string id. Asserts read row
 * titles and views, the play queue and player on MyApplication.instance, the FavouriteManager and
 * AppSettings singletons, toasts and the intents the activity started.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.list.MusicListFragment;
import com.prisario.music.activity.list.SongPickerFragment;
import com.prisario.music.dialog.AddToPlaylistDialog;
import com.prisario.music.dialog.ArtworkDialog;
import com.prisario.music.dialog.DeleteDialog;
import com.prisario.music.dialog.MusicDetailDialog;
import com.prisario.music.dialog.MusicMenuDialog;
import com.prisario.music.dialog.MusicTagDialog;
import com.prisario.music.dialog.PopupMenu;
import com.prisario.music.dialog.SortPopup;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.cover.BaiduCoverUrlBuilder;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.soufplayer.musicplayer.R;

/** Browse, search, the song menu, details and tags, delete, sort, artwork, the more menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongsTest {

    /**
     * Both fields are set by start. Every test calls start first, so the helpers below use them
     * without null checks.
     */
    private Host host;
    private MainActivity activity;

    /** Starts the app on silent WAVs of these names, each with the artist that follows it ("Alpha.wav", "Zed", ...). */
    private void start(String... namesAndArtists) throws Exception {
        // Arguments come in name/artist pairs, so there is one file per pair. Four arguments give
        // two files, and integer division drops an unpaired last name.
        File[] files = new File[namesAndArtists.length / 2];
        for (int i = 0; i < files.length; i++) {
            // Names sit at even indexes. 88200 bytes of samples is one second in the format Wav
            // writes.
            files[i] = Wav.write(namesAndArtists[2 * i], 88200);
        }
        // The Host is built on the written files before the artists are set, and the activity only
        // after, so the updates below are in place before the activity is built.
        host = new Host(files);
        for (int i = 0; i < files.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.ARTIST, namesAndArtists[2 * i + 1]);
            // Rows are selected by their _data path under Host.musicDir() joined with the file's
            // name, not by the temporary path Wav returned.
            RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values, "_data=?", new String[] { new File(Host.musicDir(), files[i].getName()).getAbsolutePath() });
        }
        // setup() takes the activity through create, start and resume, so its views are built when
        // start returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
    }

    @Test
    public void playingRowIsMarkedAndFollowsTheSong() throws Exception {
        start("Alpha.wav", "Zed", "Beta.wav", "Abe");
        RecyclerView list = songList();
        // Rows follow the default title order, so row 0 is Alpha and row 1 is Beta. Tapping row 0
        // plays Alpha, and only that row shows the playing marker.
        list.getChildAt(0).performClick();
        host.settle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.music_item_state).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.music_item_state).getVisibility());

        // Next moves playback to Beta, and the marker must move with it on the same row views,
        // without the list being reopened.
        activity.findViewById(R.id.main_next).performClick();
        host.settle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.music_item_state).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.music_item_state).getVisibility());
    }

    @Test
    public void searchFiltersAndPlaysInTheAllSongsSet() throws Exception {
        start("Alpha.wav", "Zed", "Beta.wav", "Abe", "Gamma.wav", "Mid");
        activity.findViewById(R.id.music_search).performClick();
        host.settle();
        View search = pushed().getView();
        ((EditText) search.findViewById(R.id.main_search_edittext)).setText("ET");
        host.settle();
        RecyclerView results = search.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Beta"), titles(results));

        results.getChildAt(0).performClick();
        host.settle();
        assertEquals("Beta", queue().getCurrentSong().getTitle());
        // Playing from the search results queues the all-songs set, whose id is -1, the same id
        // that MusicSet(-1) stands for elsewhere in these tests.
        assertEquals(-1, queue().getPlaylist().getId());
        assertTrue(MyApplication.instance.getPlayer().isPlaying());
    }

    @Test
    public void songMenuEnqueuesAddsSharesSetsRingtoneAndRemoves() throws Exception {
        start("Alpha.wav", "Zed", "Beta.wav", "Abe");
        // Row 0 of the all-songs set is Alpha under the default order. Its id is kept so the
        // favourites store can be queried later.
        int alpha = FavouriteManager.getInstance().getMusicList(new MusicSet(-1)).get(0).getId();
        menu(songList(), 0, R.string.add_to);
        AdapterView<?> playlists = fragment(AddToPlaylistDialog.class).getView().findViewById(R.id.music_add_listview);
        // Tapping the first row of the add-to dialog's playlist list is what makes Alpha a
        // favourite, as the next assert checks.
        playlists.performItemClick(playlists.getAdapter().getView(0, null, playlists), 0, 0);
        host.settle();
        assertTrue(FavouriteManager.getInstance().isFavourite(alpha));

        openFavourites();
        // Playing from the favourites list queues only that set, which holds just Alpha, so the
        // queue has one song.
        songList().getChildAt(0).performClick();
        host.settle();
        assertEquals(1, queue().getSongs().size());
        // Back pops the favourites screen, so songList() returns the all-songs page again and row
        // 1 is Beta.
        activity.onBackPressed();
        host.settle();
        // Enqueue appends Beta to the one-song queue started from favourites, raising it to two.
        menu(songList(), 1, R.string.operation_enqueue);
        host.settle();
        assertEquals(2, queue().getSongs().size());

        menu(songList(), 0, R.string.dlg_share_music);
        // Share starts a chooser. The ACTION_SEND intent sits in the chooser's EXTRA_INTENT and
        // carries the song as a file URI under Host.musicDir().
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(new File(Host.musicDir(), "Alpha.wav")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(songList(), 0, R.string.dlg_ringtone);
        // Setting the ringtone is checked only through its toast.
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());

        openFavourites();
        // In the favourites list the menu offers remove. It empties the one-row list and clears
        // Alpha's favourite flag.
        menu(songList(), 0, R.string.dlg_remove);
        host.settle();
        assertEquals(0, songList().getChildCount());
        assertFalse(FavouriteManager.getInstance().isFavourite(alpha));
    }

    @Test
    public void detailsOpenTheTagEditorAndSavedTagsShow() throws Exception {
        start("Alpha.wav", "Zed", "Beta.wav", "Abe");
        // Alpha is made the current song first, so the rename can later be checked in the queue
        // and in the control bar.
        songList().getChildAt(0).performClick();
        host.settle();
        songList().getChildAt(0).findViewById(R.id.music_item_menu).performClick();
        host.settle();
        // The detail entry is reached here by its view id inside the dialog, not through menu(),
        // which matches grid entries by label.
        fragment(MusicMenuDialog.class).getView().findViewById(R.id.music_menu_detail).performClick();
        host.settle();
        View detail = fragment(MusicDetailDialog.class).getView();
        assertEquals("Alpha", text(detail, R.id.tv_music_detail_name));
        assertEquals("Zed", text(detail, R.id.tv_music_detail_artist));
        assertEquals(new File(Host.musicDir(), "Alpha.wav").getAbsolutePath(), text(detail, R.id.tv_music_detail_path));
        // OK on the details dialog opens the tag editor, which the next line fetches.
        detail.findViewById(R.id.dialog_button_ok).performClick();
        host.settle();

        View tags = fragment(MusicTagDialog.class).getView();
        EditText title = tags.findViewById(R.id.music_tag_title_edit);
        // A title of only spaces is refused with a toast, and the current song keeps its title.
        title.setText("  ");
        tags.findViewById(R.id.dialog_button_ok).performClick();
        host.settle();
        assertEquals("Input error", ShadowToast.getTextOfLatestToast());
        assertEquals("Alpha", queue().getCurrentSong().getTitle());

        // The same editor is reused for a valid title. Saving re-sorts the list by title (Beta,
        // then New) and renames the song in the control bar and in the queue.
        title.setText("New");
        tags.findViewById(R.id.dialog_button_ok).performClick();
        host.settle();
        assertEquals(Arrays.asList("Beta", "New"), titles(songList()));
        assertEquals("New", text(activity.findViewById(R.id.main_control), R.id.main_music_title));
        assertEquals("New", queue().getCurrentSong().getTitle());
    }

    @Test
    public void deleteFileRemovesFileRowAndQueueEntry() throws Exception {
        start("Alpha.wav", "Zed", "Beta.wav", "Abe");
        // Alpha is made the playing song, so deleting it must also take it out of the queue and
        // move playback on.
        songList().getChildAt(0).performClick();
        host.settle();
        menu(songList(), 0, R.string.dlg_delete_file);
        View confirm = fragment(DeleteDialog.class).getView();
        // The confirmation quotes the song's title, not its file name.
        assertEquals("Delete \"Alpha\" from the device?", text(confirm, R.id.dialog_delete_message));
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        host.settle();

        // After OK the file, its row and its queue entry are all gone. Beta becomes current and
        // playback continues.
        assertFalse(new File(Host.musicDir(), "Alpha.wav").exists());
        assertEquals(Arrays.asList("Beta"), titles(songList()));
        assertEquals(1, queue().getSongs().size());
        assertEquals("Beta", queue().getCurrentSong().getTitle());
        assertTrue(MyApplication.instance.getPlayer().isPlaying());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    /** The tests run as root, whom no permission stops: the file is made immutable instead. */
    @Test
    public void fileThatCannotBeDeletedStays() throws Exception {
        // With only one song, a failed delete must leave exactly Alpha in the list.
        start("Alpha.wav", "Zed");
        File file = new File(Host.musicDir(), "Alpha.wav");
        // The exit code must be 0, so a failure to set the immutable flag is reported here rather
        // than as a wrong toast later.
        assertEquals(0, new ProcessBuilder("chattr", "+i", file.getPath()).start().waitFor());
        try {
            menu(songList(), 0, R.string.dlg_delete_file);
            fragment(DeleteDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
            host.settle();
        } finally {
            new ProcessBuilder("chattr", "-i", file.getPath()).start().waitFor();
        }
        // The refused delete shows its own toast and keeps the row.
        assertEquals("Unable to delete the file", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha"), titles(songList()));
    }

    @Test
    public void sortReordersAtOnceAndIsRemembered() throws Exception {
        start("Alpha.wav", "Zed", "Beta.wav", "Abe", "Gamma.wav", "Mid");
        // The artists are Abe for Beta, Mid for Gamma and Zed for Alpha, so sorting by artist
        // gives Beta, Gamma, Alpha. Each sortBy takes effect without reopening the list.
        sortBy(R.id.sort_music_artist);
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), titles(songList()));
        // Reverse flips the current artist order to Alpha, Gamma, Beta.
        sortBy(R.id.sort_reverse);
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), titles(songList()));

        activity.findViewById(R.id.music_more).performClick();
        // Reopening the sort popup marks the stored choices: artist and reverse are selected,
        // title is not.
        popupRow(R.id.more_sort_by).performClick();
        assertFalse(popupRow(R.id.sort_music_title).isSelected());
        assertTrue(popupRow(R.id.sort_music_artist).isSelected());
        assertTrue(popupRow(R.id.sort_reverse).isSelected());
    }

    @Test
    public void albumArtSearchesTheCoverOnline() throws Exception {
        start("Alpha.wav", "Zed");
        menu(songList(), 0, R.string.dlg_manage_artwork);
        View artwork = fragment(ArtworkDialog.class).getView();
        // The dialog prefills the album and artist fields for the song. The artist is the Zed
        // stored by start.
        assertEquals("Music", text(artwork, R.id.artwork_album_edit));
        assertEquals("Zed", text(artwork, R.id.artwork_artist_edit));
        artwork.findViewById(R.id.dialog_button_ok).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // OK opens a view intent on the search URL that the cover URL builder makes from the
        // artist, then the album, which are the two values in the fields.
        assertEquals(Uri.parse(new BaiduCoverUrlBuilder().buildSearchUrl("Zed", "Music")), view.getData());
    }

    @Test
    public void moreMenuShufflesAndOpensTheScreens() throws Exception {
        start("Alpha.wav", "Zed", "Beta.wav", "Abe");
        activity.findViewById(R.id.music_more).performClick();
        // Shuffle all, taken from the more menu, starts playback.
        popupRow(R.id.more_shuffle_all).performClick();
        host.settle();
        assertTrue(MyApplication.instance.getPlayer().isPlaying());

        // Rows and activity classes are paired by index, and each row starts the activity at the
        // same index. The menu is reopened before each tap.
        int[] rows = { R.id.more_betch_edit, R.id.more_equalizer, R.id.more_setting };
        Class<?>[] screens = { ActivityEdit.class, ActivityEqualizer.class, SettingActivity.class };
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(R.id.music_more).performClick();
            popupRow(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        openFavourites();
        // Inside the pushed favourites list, its own more button is used. There the sort row is
        // hidden, and add songs pushes a SongPickerFragment.
        pushed().getView().findViewById(R.id.music_more).performClick();
        assertEquals(View.GONE, popupRow(R.id.more_sort_by).getVisibility());
        popupRow(R.id.more_add_songs).performClick();
        host.settle();
        assertTrue(pushed() instanceof SongPickerFragment);

        // One back pops the picker. Exit from the more menu then finishes the activity.
        activity.onBackPressed();
        host.settle();
        activity.findViewById(R.id.music_more).performClick();
        popupRow(R.id.more_exit).performClick();
        host.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortRules() throws Exception {
        start("Alpha.wav", "Zed", "Beta.wav", "Abe");
        // An anonymous SortPopup subclass runs the checks in its instance initializer, so
        // getSortIndex is called from inside the class. A null or unknown column gives -1, and a
        // listed column gives its index: "artist" gives 1.
        new SortPopup(activity) {
            {
                String[] columns = { "title", "artist" };
                assertEquals(-1, getSortIndex(columns, null));
                assertEquals(-1, getSortIndex(columns, "year"));
                assertEquals(1, getSortIndex(columns, "artist"));
            }
        };
        List<Music> all = FavouriteManager.getInstance().getMusicList(new MusicSet(-1));
        // Both songs are added to the playlist with id 1, so its set holds the same two songs as
        // the all-songs set.
        FavouriteManager.getInstance().addToPlaylist(all.get(0).getId(), 1);
        FavouriteManager.getInstance().addToPlaylist(all.get(1).getId(), 1);
        AppSettings.getInstance().setSongSortReverse(true);
        // With reverse on, playlist 1 keeps the order Alpha, Beta while the all-songs set turns to
        // Beta, Alpha.
        assertEquals(Arrays.asList("Alpha", "Beta"), titlesOf(FavouriteManager.getInstance().getMusicList(new MusicSet(1))));
        assertEquals(Arrays.asList("Beta", "Alpha"), titlesOf(FavouriteManager.getInstance().getMusicList(new MusicSet(-1))));
        AppSettings.getInstance().setSongSort("year");
        // Once the sort column is set to "year", the all-songs order is Alpha, Beta again, even
        // though reverse is still set.
        assertEquals(Arrays.asList("Alpha", "Beta"), titlesOf(FavouriteManager.getInstance().getMusicList(new MusicSet(-1))));
    }

    @Test
    public void albumMenuStoresAlbumSortAndViewAs() throws Exception {
        start("Alpha.wav", "Zed");
        View anchor = activity.findViewById(R.id.music_more);
        // The -5 given to the popup is the key that isViewAsGrid(-5) reads back below. With this
        // key the popup offers album sort rows.
        new PopupMenu(activity, -5).show(anchor);
        popupRow(R.id.more_sort_by).performClick();
        popupRow(R.id.sort_album_year).performClick();
        // Picking year stores "year" as the album sort, which is read separately from the song
        // sort.
        assertEquals("year", AppSettings.getInstance().getAlbumSort());

        new PopupMenu(activity, -5).show(anchor);
        popupRow(R.id.more_view_as).performClick();
        popupRow(R.id.view_as_grid).performClick();
        assertTrue(AppSettings.getInstance().isViewAsGrid(-5));
        // A fresh popup on the same key shows the stored grid choice as selected, and list as not
        // selected.
        new PopupMenu(activity, -5).show(anchor);
        popupRow(R.id.more_view_as).performClick();
        assertTrue(popupRow(R.id.view_as_grid).isSelected());
        assertFalse(popupRow(R.id.view_as_list).isSelected());
    }

    /**
     * Opens the more menu, then its sort submenu, then taps the row. popupRow idles the main
     * looper before each lookup, so every step reads the newest popup.
     */
    private void sortBy(int row) {
        activity.findViewById(R.id.music_more).performClick();
        popupRow(R.id.more_sort_by).performClick();
        popupRow(row).performClick();
        host.settle();
    }

    /** Opens the favourites list from the playlists page. */
    private void openFavourites() {
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        host.settle();
        activity.findViewById(R.id.list_favourite_banner).performClick();
        host.settle();
    }

    /** Opens the row's song menu and taps the entry labelled textRes. */
    private void menu(RecyclerView list, int row, int textRes) {
        // The row's menu button opens a MusicMenuDialog whose entries sit in a grid.
        list.getChildAt(row).findViewById(R.id.music_item_menu).performClick();
        host.settle();
        GridView grid = fragment(MusicMenuDialog.class).getView().findViewById(R.id.music_menu_grid);
        // Each entry view is built from the adapter and matched by its id, which for these entries
        // equals the string id of its label. The matching position is clicked, and an absent entry
        // fails the test with that id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (item.getId() == textRes) {
                grid.performItemClick(item, i, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + textRes);
    }

    private View popupRow(int id) {
        // Idling first lets a popup that the last click posted come up, so a freshly opened
        // submenu is the latest window.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only added fragments count, so an instance that is still listed but no longer added
            // is skipped. The first match wins, and no match fails the test.
            if (cls.isInstance(fragment) && fragment.isAdded()) {
                return cls.cast(fragment);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The pushed screen, if any. */
    private Fragment pushed() {
        // Returns null when nothing is pushed into the container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** The pushed song list, or else the all-songs page. */
    private RecyclerView songList() {
        // A pushed MusicListFragment takes precedence over the first added MusicListFragment,
        // which is the all-songs page.
        Fragment list = pushed() instanceof MusicListFragment ? pushed() : fragment(MusicListFragment.class);
        return list.getView().findViewById(R.id.recyclerview);
    }

    private PlayQueue queue() {
        return MyApplication.instance.getPlayQueue();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only the rows the RecyclerView has laid out are read, in screen order. With the few
        // songs used here, that covers every song.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.music_item_title));
        }
        return titles;
    }

    /**
     * Reads titles from a list fetched straight from FavouriteManager, keeping its order.
     */
    private static List<String> titlesOf(List<Music> songs) {
        List<String> titles = new ArrayList<>();
        for (Music song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
