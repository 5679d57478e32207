/*
 * Robolectric tests that drive MainActivity through its Playlists page, the set menu dialog, the
 * song picker and the batch-edit screen by clicking real views, then check toasts, rendered row
 * texts and what FavouriteManager has stored. Each test first calls start, which builds a Host
 * over three WAV files and creates any named playlists before the activity exists, so the first
 * load already shows them. Any click that posts work is followed by host.settle() before views are
 * read; the helpers fragment, menu, name and batchEdit find dialogs and screens the way a user
 * reaches them. Row indexes count from 1 on the Playlists list because child 0 is its header.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.dialog.LoadingDialog;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.list.MusicListFragment;
import com.prisario.music.activity.list.SongPickerFragment;
import com.prisario.music.activity.list.PlaylistsFragment;
import com.prisario.music.dialog.AddToPlaylistDialog;
import com.prisario.music.dialog.DeleteDialog;
import com.prisario.music.dialog.MusicSetMenuDialog;
import com.prisario.music.dialog.NewPlaylistDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.view.recycle.MovableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.soufplayer.musicplayer.R;

/** The Playlists page and its menus, the add-songs picker, batch edit; their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistTest {

    /**
     * Built anew by start in every test; its settle is called after each action and before any
     * assertion reads the UI.
     */
    private Host host;
    private MainActivity activity;

    /** Starts the app on Alpha, Beta and Gamma, with the playlists named made beforehand. */
    private void start(String... playlists) throws Exception {
        // The three files are written with the same length argument, so the only difference
        // between the songs is their title, which the tests use to tell rows apart.
        host = new Host(Wav.write("Alpha.wav", 88200), Wav.write("Beta.wav", 88200), Wav.write("Gamma.wav", 88200));
        for (String name : playlists) {
            // Called only for its side effect: the returned set is discarded, yet later tests find
            // these names as rows, so the lookup creates a playlist that does not exist yet.
            FavouriteManager.getInstance().getPlaylistByName(name);
        }
        // Built after the playlists exist so its first load includes them; setup takes the
        // activity through create, start and resume and makes it visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
    }

    /** The Playlists page, shown. */
    private View playlists() {
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        // Settling lets the page switch finish before the page fragment is looked up and its view
        // read.
        host.settle();
        return fragment(PlaylistsFragment.class).getView();
    }

    /** The last added fragment of that class. */
    private <T extends Fragment> T fragment(Class<T> cls) {
        // Keeps overwriting on each match, so the instance later in the manager's list wins; after
        // the Favourites banner opens its own song list, this returns that list rather than the
        // main one.
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                found = cls.cast(f);
            }
        }
        // Fails with the class name instead of letting a later getView() throw a
        // NullPointerException.
        if (found == null) {
            throw new AssertionError("no " + cls.getSimpleName());
        }
        return found;
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view lets the same lookup work on any activity, such as
        // ActivityEdit, not only on MainActivity.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Assumes the id exists under root and belongs to a TextView; otherwise this throws
        // instead of returning an empty string.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The playlist rows of the Playlists page (the header row left out), as "name: count". */
    private List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header, and reads only laid-out children, so rows scrolled out
        // of view are not listed; a playlist "Road" with no songs gives "Road: 0 songs".
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.music_item_title) + ": " + text(list.getChildAt(i), R.id.music_item_artist));
        }
        return rows;
    }

    /** Clicks the cell of the set menu that has that title. */
    private void menu(int title) {
        // Matches by view id: each cell's id equals the string resource of its title, so
        // R.string.list_rename finds the Rename cell.
        GridView grid = fragment(MusicSetMenuDialog.class).getView().findViewById(R.id.music_menu_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            // Each cell is built fresh through the adapter with no convertView, only to compare
            // its id and then to be passed to performItemClick with position and id both set to i.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (cell.getId() == title) {
                grid.performItemClick(cell, i, i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no menu cell " + title);
    }

    /** Types the name into the open NewPlaylistDialog and clicks OK. */
    private NewPlaylistDialog name(String name) {
        NewPlaylistDialog dialog = fragment(NewPlaylistDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.new_playlist_edittext)).setText(name);
        // The returned dialog lets callers tell the outcome apart: still added means the name was
        // rejected and the dialog stayed open, removed means it was accepted.
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        host.settle();
        return dialog;
    }

    /** Opens the list's "more" ▸ Batch edit and returns the started ActivityEdit. */
    private ActivityEdit batchEdit(View list) {
        // The Batch edit entry sits in a popup window, not in the activity's view tree, so it is
        // found through the latest popup window the application shadow recorded.
        list.findViewById(R.id.music_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.more_betch_edit).performClick();
        // Robolectric only records the started activity, so ActivityEdit is built by hand from
        // that intent; getNextStartedActivity also takes it off the queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        host.settle();
        return edit;
    }

    /** The support library keeps the page's ItemTouchHelper and its callback in package fields. */
    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so the class that
        // declares the field must be passed, not a subclass.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void playlistsAreCreatedRenamedAndDeleted() throws Exception {
        // No playlists are pre-made, so the list starts with its header only.
        start();
        View page = playlists();
        // Recently added counts all three songs from the start while Favourites is empty.
        assertEquals("3 songs", text(page, R.id.list_recent_add_artist));
        assertEquals("0 songs", text(page, R.id.list_favourite_artist));

        page.findViewById(R.id.main_playlist_add).performClick();
        host.settle();
        // Two spaces count as blank: the dialog stays open and only a toast appears.
        assertTrue(name("  ").isAdded());
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        // "Favourites" is refused as a duplicate even though no user playlist has that name yet,
        // so the built-in list takes part in the name check.
        assertTrue(name("Favourites").isAdded());
        assertEquals("Name already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(name("Road").isAdded());
        assertEquals(Arrays.asList("Road: 0 songs"), rows(page));
        // The header shows the playlist count in this exact spaced form, and it updates once
        // "Road" is accepted.
        assertEquals(" ( 1 )", text(page, R.id.main_list_artist));

        RecyclerView list = page.findViewById(R.id.recyclerview);
        list.getChildAt(1).findViewById(R.id.music_item_menu).performClick();
        host.settle();
        menu(R.string.list_rename);
        // The rename dialog opens prefilled with the playlist's current name.
        assertEquals("Road", ((EditText) fragment(NewPlaylistDialog.class).getView().findViewById(R.id.new_playlist_edittext)).getText().toString());
        name("Trip");
        assertEquals(Arrays.asList("Trip: 0 songs"), rows(page));

        // Rows are looked up again by position after the rename, because the row at child 1 is now
        // "Trip".
        list.getChildAt(1).findViewById(R.id.music_item_menu).performClick();
        host.settle();
        menu(R.string.list_delete);
        View delete = fragment(DeleteDialog.class).getView();
        assertEquals("Delete the playlist \"Trip\"? Its songs stay on the device.", text(delete, R.id.dialog_delete_message));
        delete.findViewById(R.id.dialog_button_ok).performClick();
        host.settle();
        // Deleting the only playlist empties the rows and sets the header count to 0, while the
        // next assertion shows the three songs are still in the library.
        assertEquals(Arrays.asList(), rows(page));
        assertEquals(" ( 0 )", text(page, R.id.main_list_artist));
        assertEquals(3, FavouriteManager.getInstance().getMusicList(new MusicSet(-1)).size());
    }

    @Test
    public void songsAreAddedThenPlayedAndShared() throws Exception {
        start("Trip");
        View page = playlists();
        RecyclerView rows = page.findViewById(R.id.recyclerview);
        // Opens Trip's song list; being empty, it offers the button that leads to the picker.
        rows.getChildAt(1).performClick();
        host.settle();
        fragment(MusicListFragment.class).getView().findViewById(R.id.empty_button).performClick();
        host.settle();

        View picker = fragment(SongPickerFragment.class).getView();
        assertEquals("Trip", text(picker, R.id.music_title));
        picker.findViewById(R.id.main_info_save).performClick();
        // Saving with nothing selected only shows a toast and keeps the picker open.
        assertEquals("No song selected", ShadowToast.getTextOfLatestToast());
        RecyclerView songs = picker.findViewById(R.id.recyclerview);
        // Picks the first and third songs; Gamma later shows at position 1 of Trip, so the picks
        // are Alpha and Gamma in that order.
        songs.getChildAt(0).performClick();
        songs.getChildAt(2).performClick();
        assertEquals("2 selected", text(picker, R.id.main_info_tip));
        picker.findViewById(R.id.main_info_save).performClick();
        host.settle();
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        // After saving, the container holds Trip's song list again, now with two rows.
        RecyclerView trip = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                .getView().findViewById(R.id.recyclerview);
        assertEquals(2, trip.getChildCount());
        assertEquals("Gamma", text(trip.getChildAt(1), R.id.music_item_title));

        // Going back shows the Playlists page with Trip's count raised to 2.
        activity.onBackPressed();
        host.settle();
        assertEquals(Arrays.asList("Trip: 2 songs"), rows(page));
        rows.getChildAt(1).findViewById(R.id.music_item_menu).performClick();
        host.settle();
        // Play puts both of Trip's songs in the queue and starts with the first, Alpha.
        menu(R.string.operation_play);
        List<Music> queue = MyApplication.instance.getPlayQueue().getSongs();
        assertEquals(2, queue.size());
        assertEquals("Alpha", MyApplication.instance.getPlayInfo().getTitle());

        rows.getChildAt(1).findViewById(R.id.music_item_menu).performClick();
        host.settle();
        menu(R.string.slidingmenu_share);
        // Share goes through a chooser, so the send intent is read from its EXTRA_INTENT; two
        // songs give ACTION_SEND_MULTIPLE with one stream each.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
    }

    @Test
    public void batchEditFavoursAndRemoves() throws Exception {
        start();
        // Hidden before batch edit opens, so the only progress dialog shown afterwards is the one
        // opened by Favourite.
        LoadingDialog.hideLoading();
        ActivityEdit edit = batchEdit(fragment(MusicListFragment.class).getView());
        edit.findViewById(R.id.main_info_favourite).performClick();
        assertEquals("No song selected", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.main_info_selectall).performClick();
        // Select all marks every one of the three songs.
        assertEquals("3 selected", text(edit, R.id.main_info_tip));
        edit.findViewById(R.id.main_info_favourite).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait…", shadowOf(loading).getMessage().toString());
        // Favouriting ends some time after the click, so the loop sleeps and settles until the
        // success toast shows, giving up after 100 rounds of 20 ms, about 2 seconds; the assertion
        // that follows then reports the timeout.
        for (int i = 0; i < 100 && !"Added successfully".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            host.settle();
        }
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        // A successful favourite clears the selection and closes the progress dialog.
        assertEquals("0 selected", text(edit, R.id.main_info_tip));
        LoadingDialog.hideLoading();
        assertEquals("3 songs", text(playlists(), R.id.list_favourite_artist));

        // The banner opens the Favourites song list over the main one; the fragment helper then
        // returns that newer list.
        playlists().findViewById(R.id.list_favourite_banner).performClick();
        host.settle();
        ActivityEdit favourites = batchEdit(fragment(MusicListFragment.class).getView());
        // In Favourites' own batch edit, adding to Favourites is disabled.
        assertFalse(favourites.findViewById(R.id.main_info_favourite).isEnabled());
        RecyclerView rows = favourites.findViewById(R.id.recyclerview);
        rows.getChildAt(0).performClick();
        favourites.findViewById(R.id.main_info_share).performClick();
        Intent send = shadowOf(favourites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // Inside a playlist the delete button is labelled as removal, and it takes the song out of
        // the list only.
        assertEquals("Remove from list", text(favourites, R.id.main_info_delete));
        favourites.findViewById(R.id.main_info_delete).performClick();
        host.settle();
        assertEquals(2, rows.getAdapter().getItemCount());
        // The stored count for set 1 is also 2, so the removal reached FavouriteManager and not
        // just the adapter.
        assertEquals(2, FavouriteManager.getInstance().getSetMusicCount(1));
    }

    @Test
    public void reorderIsKeptAndTheHeaderTakesNoDrop() throws Exception {
        // Three playlists fill adapter positions 1 to 3 below the header at 0.
        start("A", "B", "C");
        RecyclerView list = playlists().findViewById(R.id.recyclerview);
        ((MovableAdapter) list.getAdapter()).onItemMove(1, 3);
        host.settle();
        List<String> names = new ArrayList<>();
        for (MusicSet set : FavouriteManager.getInstance().getPlaylists(false)) {
            names.add(set.getName());
        }
        // Read back from FavouriteManager, so the move must be saved, not only shown; the move of
        // position 1 to 3 must give C, B, A.
        assertEquals(Arrays.asList("C", "B", "A"), names);

        // attachToRecyclerView registers the ItemTouchHelper as an item decoration, and the test
        // relies on it being the first one; its callback is kept in mCallback.
        ItemTouchHelper helper = (ItemTouchHelper) ((List<?>) field(RecyclerView.class, "mItemDecorations").get(list)).get(0);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field(ItemTouchHelper.class, "mCallback").get(helper);
        // The header at position 0 refuses a drop, while a playlist row accepts one.
        assertFalse(callback.canDropOver(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0)));
        assertTrue(callback.canDropOver(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(1)));
    }

    @Test
    public void movedPlayingSongKeepsItsHighlight() throws Exception {
        start("Trip");
        // Every library song is put into Trip directly through the manager, so the list has three
        // rows without using the picker.
        FavouriteManager.getInstance().addToPlaylist(FavouriteManager.getInstance().getMusicList(new MusicSet(-1)),
                FavouriteManager.getInstance().getPlaylistByName("Trip"));
        ((RecyclerView) playlists().findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        host.settle();
        RecyclerView songs = fragment(MusicListFragment.class).getView().findViewById(R.id.recyclerview);
        // Tapping the first row plays Alpha, which gets the playing-state marker.
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle();
        // What ItemTouchCallback.onMove does for a drag of the playing row to the end.
        ((MovableAdapter) songs.getAdapter()).onItemMove(0, 2);
        // The two notifications copy what the adapter gets after a real drag, so the rows have to
        // rebind.
        songs.getAdapter().notifyItemMoved(0, 2);
        songs.getAdapter().notifyDataSetChanged();
        // Measuring and laying out at the current size runs the rebind at once, so the holders
        // match the new positions before they are checked.
        songs.measure(View.MeasureSpec.makeMeasureSpec(songs.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(songs.getHeight(), View.MeasureSpec.EXACTLY));
        songs.layout(songs.getLeft(), songs.getTop(), songs.getRight(), songs.getBottom());
        // Only position 2, where Alpha ended up, may show the playing marker; it would be wrong
        // for it to stay on position 0.
        for (int i = 0; i < 3; i++) {
            View row = songs.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == 2, row.findViewById(R.id.music_item_state).getVisibility() == View.VISIBLE);
        }
        assertEquals("Alpha", text(songs.findViewHolderForAdapterPosition(2).itemView, R.id.music_item_title));
    }

    @Test
    public void recentlyPlayedGoesToANewPlaylist() throws Exception {
        start();
        RecyclerView songs = fragment(MusicListFragment.class).getView().findViewById(R.id.recyclerview);
        // Playing Beta, the second row, puts it into Recently played.
        songs.getChildAt(1).performClick();
        host.settle();
        playlists().findViewById(R.id.list_recent_play_menu).performClick();
        host.settle();
        menu(R.string.add_to);
        ListView lists = fragment(AddToPlaylistDialog.class).getView().findViewById(R.id.music_add_listview);
        // Favourites is listed first, and the last item opens the new-playlist dialog that the
        // next call fills in.
        assertEquals("Favourites", lists.getAdapter().getItem(0));
        lists.getAdapter().getView(lists.getAdapter().getCount() - 1, null, lists).performClick();
        host.settle();
        name("Played");
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());
        // The new playlist "Played" is at index 0 and holds only the one song that was played.
        MusicSet played = FavouriteManager.getInstance().getPlaylists(false).get(0);
        assertEquals("Played", played.getName());
        List<Music> members = FavouriteManager.getInstance().getMusicList(played);
        assertEquals(1, members.size());
        assertEquals("Beta", members.get(0).getTitle());
    }

    @Test
    public void deletingAnAlbumSetDeletesItsFiles() throws Exception {
        start();
        // A set built by hand and passed straight to MusicSetMenuDialog, so no page has to show it
        // first.
        MusicSet album = new MusicSet(-5);
        album.setName("Music");
        MusicSetMenuDialog.newInstance(album).show(activity.getSupportFragmentManager(), null);
        host.settle();
        menu(R.string.equize_edit_delete);
        View delete = fragment(DeleteDialog.class).getView();
        // The message differs from the playlist case: here the songs themselves are deleted from
        // the device.
        assertEquals("Delete every song of \"Music\" from the device?", text(delete, R.id.dialog_delete_message));
        delete.findViewById(R.id.dialog_button_ok).performClick();
        host.settle();
        // The music folder is empty and the library lists no songs, so both the files and their
        // entries are gone.
        assertEquals(0, Host.musicDir().list().length);
        assertEquals(0, FavouriteManager.getInstance().getMusicList(new MusicSet(-1)).size());
    }
}
