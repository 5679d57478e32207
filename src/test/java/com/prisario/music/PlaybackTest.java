/*
 * Drives playback from MainActivity over three songs written through Wav. The tests tap rows and
 * use the mini bar, notification buttons, media keys, a headset unplug, the queue dialog, the
 * sleep timer and exit, then check PlayQueue and MusicPlayService edge cases and playback errors.
 * The @Before method gives each test a fresh Host and activity. player, queue and current read
 * state held by MyApplication, service() finds the play service through Host, and notification()
 * reads id 1 from the shadow NotificationManager. Actions go through clicks, broadcasts or
 * MusicPlayService's static senders, and host.settle() runs after each one before state is
 * checked.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.loader.MusicLoader;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.model.playback.Player;
import com.prisario.music.service.MediaButtonReceiver;
import com.prisario.music.service.MusicPlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

/** Play from the list, transport, the queue dialog, the sleep timer and exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        host = new Host(Wav.write("Alpha.wav", 3 * 88200), Wav.write("Bravo.wav", 3 * 88200),
                Wav.write("Charlie.wav", 3 * 88200));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        Host.frames(activity.getWindow().getDecorView());
    }

    private Player player() {
        return MyApplication.instance.getPlayer();
    }

    private PlayQueue queue() {
        return MyApplication.instance.getPlayQueue();
    }

    private String current() {
        return queue().getCurrentSong().getTitle();
    }

    /** Taps row {@code position} of the all-songs list. */
    private void tapSong(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The row must already be laid out, or findViewHolderForAdapterPosition returns null and
        // the click throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.settle();
    }

    private Notification notification() {
        // Returns null when nothing is posted under id 1, which the clear and exit tests rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private MusicPlayService service() {
        return host.service(MusicPlayService.class);
    }

    @Test
    public void tappedSongPlays() {
        tapSong(1);
        assertEquals("Bravo", current());
        assertTrue(player().isPlaying());
        assertEquals("Bravo", ((TextView) activity.findViewById(R.id.main_music_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.main_play_pause).isSelected());
        // The foreground notification must be the same one posted under id 1.
        assertTrue(shadowOf(service()).isLastForegroundNotificationAttached());
        assertEquals(shadowOf(service()).getLastForegroundNotification(), notification());
    }

    @Test
    public void transportFromBarNotificationKeysAndHeadset() throws Exception {
        tapSong(0);
        View playPause = activity.findViewById(R.id.main_play_pause);
        playPause.performClick();
        host.settle();
        assertFalse(player().isPlaying());
        assertFalse(playPause.isSelected());
        // Pausing leaves the foreground state but keeps the notification posted.
        assertTrue(shadowOf(service()).isForegroundStopped());
        assertNotNull(notification());

        // Next from a paused Alpha plays Bravo.
        activity.findViewById(R.id.main_next).performClick();
        host.settle();
        assertEquals("Bravo", current());
        assertTrue(player().isPlaying());

        Notification notification = notification();
        // Tapping the notification opens MusicPlayActivity.
        assertEquals(new ComponentName(app, MusicPlayActivity.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        // The notification's RemoteViews are inflated into a FrameLayout so that their next button
        // can be clicked, which moves the queue to Charlie.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        views.findViewById(R.id.notify_next).performClick();
        host.settle();
        assertEquals("Charlie", current());

        // An explicit broadcast to MediaButtonReceiver with a NEXT key goes from Charlie, the last
        // song, round to Alpha.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        host.settle();
        assertEquals("Alpha", current());

        // PREVIOUS from Alpha, the first song, wraps back to Charlie.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PREVIOUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        host.settle();
        assertEquals("Charlie", current());

        Thread.sleep(1100);
        // State 0 in the headset broadcast pauses playback.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        host.settle();
        assertFalse(player().isPlaying());
    }

    @Test
    public void queueDialogPlaysRemovesClearsAndCyclesMode() {
        tapSong(0);
        activity.findViewById(R.id.main_list).performClick();
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = dialog.findViewById(R.id.current_list_listview);
        // Position 1 in the queue list is Bravo.
        rows.performItemClick(null, 1, 1);
        host.settle();
        assertEquals("Bravo", current());
        assertTrue(player().isPlaying());

        // Row 1's view is built from the adapter and its remove button clicked. Removing the
        // playing Bravo leaves two songs, and Charlie, now at that index, plays on.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.current_list_remove).performClick();
        host.settle();
        assertEquals(2, queue().getSongs().size());
        assertEquals("Charlie", current());
        assertTrue(player().isPlaying());

        ImageView mode = dialog.findViewById(R.id.current_list_mode);
        int before = queue().getPlayMode().getMode();
        // The icon's resource id is recorded so the test can check that the mode click swaps the
        // image.
        Object icon = shadowOf(mode.getDrawable()).getCreatedFromResId();
        mode.performClick();
        host.settle();
        assertEquals((before + 1) % 4, queue().getPlayMode().getMode());
        assertNotEquals(icon, shadowOf(mode.getDrawable()).getCreatedFromResId());

        // Delete opens a confirmation dialog, and OK on the newest dialog empties the queue.
        dialog.findViewById(R.id.current_list_delete).performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        host.settle();
        assertTrue(queue().isEmpty());
        assertFalse(player().isPlaying());
        // Clearing the queue also removes the notification.
        assertNull(notification());
    }

    @Test
    public void sleepTimerExitsTheApp() {
        activity.findViewById(R.id.menu_sleep).performClick();
        // The sleep menu starts an activity for a result, and the test answers it directly with
        // time 10.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("time", 10));
        host.settle();
        MusicPlayService service = service();

        // Ten minutes of looper time lets the timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        host.settle();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(MyApplication.instance.isPlayerReleased());
    }

    @Test
    public void exitStopsPlaybackAndRemovesTheNotification() {
        tapSong(0);
        MusicPlayService service = service();
        // Exit finishes the activity, removes the notification, stops the service and releases the
        // player.
        activity.findViewById(R.id.menu_exit).performClick();
        host.settle();
        assertTrue(activity.isFinishing());
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(MyApplication.instance.isPlayerReleased());
    }

    @Test
    public void queueRules() {
        tapSong(1);
        // Index 3 lies outside 0 to 2 for three songs, so the request is ignored and Bravo keeps
        // playing at index 1.
        MusicPlayService.playAt(app, 3);
        host.settle();
        assertEquals(1, queue().getCurrentIndex());
        assertTrue(player().isPlaying());

        Music bravo = queue().getCurrentSong();
        MusicPlayService.sendAction(app, "opraton_action_clear_queue");
        host.settle();
        // Changing the favourite with null data on an empty queue marks nothing, so id 0 stays
        // unmarked.
        MusicPlayService.sendActionWithData(app, "opraton_action_change_favourite", null);
        host.settle();
        assertFalse(FavouriteManager.getInstance().isFavourite(0));

        // Enqueueing into the emptied queue makes Bravo current and shows it in the bar, but does
        // not start playback.
        MusicPlayService.enqueue(app, bravo);
        host.settle();
        assertEquals("Bravo", current());
        assertEquals("Bravo", ((TextView) activity.findViewById(R.id.main_music_title)).getText().toString());
        assertFalse(player().isPlaying());
    }

    @Test
    public void retainedQueueShufflesWithinItsSongs() {
        tapSong(0);
        // The queue keeps only the first two songs; in mode 3, three calls to next must stay on
        // index 0 or 1.
        queue().retainSongs(new ArrayList<Music>(queue().getSongs().subList(0, 2)));
        queue().getPlayMode().setMode(3);
        for (int i = 0; i < 3; i++) {
            queue().next();
            assertTrue(queue().getCurrentIndex() < 2);
        }
        host.settle();
        // After the settle, set -9 holds the two retained songs.
        assertEquals(2, FavouriteManager.getInstance().getMusicList(new MusicSet(-9)).size());
    }

    @Test
    public void refreshOfAnEmptiedLibraryClearsTheBar() {
        tapSong(0);
        // Every file is deleted, then the library is reloaded with true and the service refreshed,
        // which empties the queue and blanks the bar's title.
        for (File file : Host.musicDir().listFiles()) {
            file.delete();
        }
        MusicLoader.load(app, true);
        MusicPlayService.refreshService(app);
        host.settle();
        assertTrue(queue().isEmpty());
        assertEquals("", ((TextView) activity.findViewById(R.id.main_music_title)).getText().toString());
    }

    @Test
    public void playbackErrors() throws Exception {
        // Bravo's file is gone before its row is tapped, so a play_error toast shows, Bravo stays
        // current and nothing plays.
        new File(Host.musicDir(), "Bravo.wav").delete();
        tapSong(1);
        assertEquals(app.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Bravo", current());
        assertFalse(player().isPlaying());

        tapSong(0);
        // The private mediaPlayer is read by reflection, and EMULATE makes its shadow track real
        // player states.
        Field field = Player.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) field.get(player());
        shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // An unknown error on the playing Alpha leaves it playing in the STARTED state.
        player().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(player().isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void sleepZeroCancelsTheTimer() {
        // A sleep of 10 followed by 0 cancels the timer, so 11 minutes later the app has neither
        // finished nor released the player.
        MusicPlayService.sendActionWithArg(app, "opraton_action_sleep", 10);
        host.settle();
        MusicPlayService.sendActionWithArg(app, "opraton_action_sleep", 0);
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        host.settle();
        assertFalse(activity.isFinishing());
        assertFalse(MyApplication.instance.isPlayerReleased());
    }
}
