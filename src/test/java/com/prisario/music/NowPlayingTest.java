/*
 * Opens MusicPlayActivity the way a user does, by tapping the first song and then the mini bar's
 * cover. The tests then check the title, controls, dialogs and share intent, swipes on the
 * RecyclerViewPager, the lyric toggle, the queue page with its drag reorder, save and clear, the
 * seek bar, and the visualizer. The @Before method sets controller, activity and pager for every
 * test. Helpers read the state back: centredPage finds the child at left 0, centredSong maps it to
 * its fragment's "music" argument, and dialog idles the main looper before searching fragments.
 * Playback state is read through the PlayQueue and Player held by MyApplication.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.dialog.AddToPlaylistDialog;
import com.prisario.music.dialog.DeleteDialog;
import com.prisario.music.dialog.MusicDetailDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.equalizer.VisualizerController;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.util.AppSettings;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.recycle.RecyclerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import media.soufplayer.musicplayer.R;

/**
 * The now-playing screen opened from the mini bar, its controls, the lyric pager,
 * the queue page and the visualizer; then the pager's and the seek bar's rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wide enough that a 5 % swipe passes the touch slop.
@Config(qualifiers = "w720dp-h1000dp")
public class NowPlayingTest {

    /**
     * Its shadow records service starts, which the swipe and seek tests peek at.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    /**
     * Kept so the visualizer test can pause and stop the screen.
     */
    private ActivityController<MusicPlayActivity> controller;
    private MusicPlayActivity activity;
    private RecyclerViewPager pager;

    /**
     * Three 10 s songs; the first row of the song list is tapped, then the mini bar's cover opens
     * the now-playing screen.
     */
    @Before
    public void open() throws Exception {
        host = new Host(Wav.write("A.wav", 882000), Wav.write("B.wav", 882000), Wav.write("C.wav", 882000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        ((RecyclerView) main.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle();

        main.findViewById(R.id.main_album_layout).performClick();
        Host.frames(main.getWindow().getDecorView());
        // The cover click only records the start request; the test checks its target, then builds
        // MusicPlayActivity from that same intent so the screen gets the extras the app sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
        activity = controller.get();
        host.settle();
        // Looked up once here and shared by the helpers and the swipe and scroll tests.
        pager = activity.findViewById(R.id.recycler_viewpager);
    }

    private PlayQueue queue() {
        return MyApplication.instance.getPlayQueue();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the page whose left edge is 0, the one fully in view. It returns null when no page
     * sits there, for example mid-scroll or with an empty pager, and centredSong then throws a
     * NullPointerException.
     */
    private View centredPage() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private Music centredSong() {
        // Each page is a child fragment of the fragment in play_content_container and is found by
        // the page view's id; its song is the Serializable under "music".
        FragmentManager pages = activity.getSupportFragmentManager().findFragmentById(R.id.play_content_container)
                .getChildFragmentManager();
        return (Music) pages.findFragmentById(centredPage().getId()).getArguments().getSerializable("music");
    }

    private <T> T dialog(Class<T> type) {
        // Idles first so a dialog fragment that has just been shown is committed before the
        // search. Returns the first fragment of the type, or null.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** A drag by {@code share} of the width in 100 ms steps, held still before the release. */
    private void swipe(float share) {
        // Every event shares down time t. The finger goes from the centre to end in four equal
        // moves 100 ms apart; with share -0.3 it ends 30 % of the width left of centre.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 2f;
        float end = x + share * pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x + (end - x) * i / 4, y, 0));
        }
        // A move to the same point 300 ms after the last step holds the finger still, so the
        // release carries almost no speed and the outcome rests on distance alone.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, end, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, end, y, 0));
        // One second of looper time lets any settle animation finish before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void opensOnTheCurrentSong() {
        assertEquals("A", text(R.id.music_play_title));
        assertEquals("A", centredSong().getTitle());
        // The play/pause button is selected while the song plays.
        assertTrue(activity.findViewById(R.id.music_play_control_play_pause).isSelected());
    }

    @Test
    public void controlsAct() {
        boolean[] paged = {false};
        // The flag records any page-change callback so the test can check that the next button
        // moves the pager without one.
        pager.addOnPageChangedListener((from, to) -> paged[0] = true);
        activity.findViewById(R.id.music_play_control_next).performClick();
        host.settle();
        assertEquals("B", text(R.id.music_play_title));
        assertEquals("B", centredSong().getTitle());
        assertFalse(paged[0]);

        SeekBar seekBar = activity.findViewById(R.id.music_play_progress);
        long t = SystemClock.uptimeMillis();
        float x = seekBar.getWidth() / 2f;
        // A tap at half the bar's width on a 10 s song should seek near 5000 ms. The accepted
        // range of 4500 to 6500 leaves slack for the bar's layout and the second of idle time that
        // follows.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int position = MyApplication.instance.getPlayer().getCurrentPosition();
        assertTrue(String.valueOf(position), position >= 4500 && position <= 6500);
        // The current-time label must end in 05 or 06, matching the seek.
        assertTrue(text(R.id.music_play_curr_time), text(R.id.music_play_curr_time).matches(".*0[56]"));

        View play = activity.findViewById(R.id.music_play_control_play_pause);
        play.performClick();
        host.settle();
        assertFalse(MyApplication.instance.getPlayer().isPlaying());
        assertFalse(play.isSelected());

        int mode = queue().getPlayMode().getMode();
        activity.findViewById(R.id.music_play_control_model).performClick();
        host.settle();
        // Play mode cycles through four values, so mode 3 wraps to 0.
        assertEquals((mode + 1) % 4, queue().getPlayMode().getMode());

        View favourite = activity.findViewById(R.id.music_play_control_favourite);
        favourite.performClick();
        host.settle();
        assertTrue(favourite.isSelected());
        assertTrue(FavouriteManager.getInstance().isFavourite(queue().getCurrentSong().getId()));

        activity.findViewById(R.id.music_play_control_add).performClick();
        assertNotNull(dialog(AddToPlaylistDialog.class));
        activity.findViewById(R.id.music_play_control_detail).performClick();
        assertNotNull(dialog(MusicDetailDialog.class));
        activity.findViewById(R.id.music_play_control_remove).performClick();
        DeleteDialog delete = dialog(DeleteDialog.class);
        // The remove button passes type 0 and the current song to DeleteDialog as its arguments.
        assertEquals(0, delete.getArguments().getInt("type"));
        assertEquals(queue().getCurrentSong(), delete.getArguments().getSerializable("music"));

        activity.findViewById(R.id.music_play_control_share).performClick();
        // Share starts a chooser wrapping the real intent, found under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        // The current song is B after the next click, so the shared stream ends in B.wav.
        assertEquals("B.wav", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void swipingPlaysTheNeighbourAndShortSwipesSettleBack() {
        // A 5 % swipe passes the touch slop, but it is short enough that the page settles back and
        // no service is started.
        swipe(-0.05f);
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals("A", centredSong().getTitle());

        swipe(-0.3f);
        // Peeked rather than taken, so the intent is still queued for the settle that follows.
        Intent playAt = shadowOf(app).peekNextStartedService();
        assertEquals("music_action_play_at", playAt.getAction());
        // 1 is B's index, the page to the right of A.
        assertEquals(1, playAt.getIntExtra("music_action_data", -1));
        // The queue and the title are checked only after the settle that follows the play_at
        // start.
        host.settle();
        assertEquals("B", queue().getCurrentSong().getTitle());
        assertEquals("B", text(R.id.music_play_title));
        assertEquals("B", centredSong().getTitle());
    }

    @Test
    public void tappingTheLyricsTogglesFullScreen() {
        boolean before = AppSettings.getInstance().isLrcFullScreen();
        centredPage().findViewById(R.id.music_play_lrc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!before, AppSettings.getInstance().isLrcFullScreen());
        // The visualizer is hidden after the toggle.
        assertEquals(View.GONE, activity.findViewById(R.id.music_play_visualizer).getVisibility());
        // The tap must not move the pager off A.
        assertEquals("A", centredSong().getTitle());
    }

    @Test
    public void queuePageReordersSavesAndClears() {
        // Scrolling to 2, then 1, then 0 creates fragments for all three positions before the
        // reorder; the checks after Back rely on those cached pages.
        for (int p = 2; p >= 0; p--) {
            pager.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.music_play_extra).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_extra_page).getVisibility());
        // "(1/3)" is the first of three songs.
        assertEquals("Now playing(1/3)", text(R.id.music_play_now_playing));

        RecyclerView rows = activity.findViewById(R.id.play_extra_page).findViewById(R.id.recyclerview);
        // The drag begins at the centre of row 0's album view.
        View album = rows.getChildAt(0).findViewById(R.id.music_item_album);
        int rowHeight = rows.getChildAt(0).getHeight();
        float x = album.getLeft() + album.getWidth() / 2f;
        float y = album.getTop() + album.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 0.3 row each take the finger 1.5 rows down, past row 1, so A lands at
        // index 1 and the order becomes B, A, C. Frames run after each move so the list lays out
        // as it goes.
        for (int i = 1; i <= 5; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + rowHeight * 1.5f * i / 5, 0));
            Host.frames(rows);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + rowHeight * 1.5f, 0));
        host.settle();
        assertEquals(Arrays.asList("B", "A", "C"), titles(queue().getSongs()));

        // Back on the main page, each page holds the song now at its position, also those whose
        // fragments were cached with the old order.
        activity.onBackPressed();
        host.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_main_page).getVisibility());
        // Each position is scrolled to in turn, and its centred page must hold the song now queued
        // there.
        for (int p = 0; p < 3; p++) {
            pager.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(queue().getSongs().get(p), centredSong());
        }

        activity.findViewById(R.id.music_play_extra).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.music_play_save).performClick();
        // The save button opens the name dialog, taken as the first DialogFragment found.
        View dialog = dialog(DialogFragment.class).getView();
        ((EditText) dialog.findViewById(R.id.new_playlist_edittext)).setText("Q");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        host.settle();
        MusicSet saved = FavouriteManager.getInstance().getPlaylistByName("Q");
        // Playlist Q keeps the reordered order B, A, C.
        assertEquals(Arrays.asList("B", "A", "C"), titles(FavouriteManager.getInstance().getMusicList(saved)));

        activity.findViewById(R.id.music_play_clear).performClick();
        // Clearing asks for confirmation first, and pressing OK on the DeleteDialog carries it
        // out.
        dialog(DeleteDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        host.settle();
        assertTrue(queue().getSongs().isEmpty());
        // With the queue empty the header reads "(0/0)".
        assertEquals("Now playing(0/0)", text(R.id.music_play_now_playing));

        activity.onBackPressed();
        host.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.play_extra_page).getVisibility());
        // Once the queue is empty, the pager holds no pages.
        assertEquals(0, pager.getChildCount());
    }

    /**
     * Maps songs to their titles in order, so whole queues can be compared as lists.
     */
    private static ArrayList<String> titles(ArrayList<Music> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (Music song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void outOfRangeScrollsAndProgramProgressAreIgnored() {
        boolean[] paged = {false};
        pager.addOnPageChangedListener((from, to) -> paged[0] = true);
        // -1 and 3 lie outside positions 0 to 2 of three songs; neither scroll moves the pager or
        // fires the listener.
        pager.scrollToPosition(-1);
        pager.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", centredSong().getTitle());
        assertFalse(paged[0]);

        SeekBar seekBar = activity.findViewById(R.id.music_play_progress);
        // A progress change set from code starts no service.
        seekBar.setProgress(3000);
        assertNull(shadowOf(app).peekNextStartedService());
        long t = SystemClock.uptimeMillis();
        // A press with no release leaves the bar in its dragging state; the private progress field
        // is then read as the value under the finger.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, 10, 0));
        int dragged = ReflectionHelpers.getField(seekBar, "progress");
        // While the finger is down, progress set from code is ignored and the field keeps the
        // dragged value.
        seekBar.setProgress(8000);
        assertEquals(dragged, (int) ReflectionHelpers.getField(seekBar, "progress"));
        // The press alone has already started one service call carrying the dragged value, and
        // setProgress(8000) starts none after it.
        assertEquals(dragged, shadowOf(app).getNextStartedService().getIntExtra("music_action_data", -1));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void visualizerFollowsTheStartedScreen() {
        // The controls fragment in play_control_container holds the private visualizerHandler,
        // which is enabled while the screen is started.
        Fragment controls = activity.getSupportFragmentManager().findFragmentById(R.id.play_control_container);
        VisualizerController visualizer = ReflectionHelpers.getField(controls, "visualizerHandler");
        assertTrue(visualizer.isEnabled());
        ShadowVisualizer shadow = shadowOf((android.media.audiofx.Visualizer) ReflectionHelpers.getField(visualizer, "visualizer"));
        // The shadow source fills every FFT byte with 40 and returns 0, Visualizer's success code.
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 40);
                return 0;
            }
        });
        shadow.triggerDataCapture();
        // With every byte at 40, the view's first magnitude comes out as 40.
        int[] bars = ReflectionHelpers.getField(activity.findViewById(R.id.music_play_visualizer), "magnitudes");
        assertEquals(40, bars[0]);

        // Pausing and stopping the screen must disable the visualizer.
        controller.pause().stop();
        assertFalse(visualizer.isEnabled());
    }
}
