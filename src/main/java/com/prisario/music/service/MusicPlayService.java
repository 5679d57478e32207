package com.prisario.music.service;

import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.base.UiCallback;
import com.prisario.music.dialog.MusicMenuDialog;
import com.prisario.music.entity.EqualizerPreset;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.data.FavouriteManager;
import com.prisario.music.model.equalizer.EqualizerManager;
import com.prisario.music.model.lock.ScreenOffLocker;
import com.prisario.music.model.playback.HeadsetPlugMonitor;
import com.prisario.music.model.playback.Notifier;
import com.prisario.music.model.playback.PlayQueue;
import com.prisario.music.model.playback.Player;
import com.prisario.music.model.playback.RemoteControlHelper;
import com.prisario.music.model.playback.ShakeDetector;
import com.prisario.music.util.AppSettings;
import com.prisario.music.widget.EqualizerWidgetProvider;
import com.prisario.music.widget.EqualizerWidgetUpdater;
import com.prisario.music.widget.Widget4x1Provider;
import com.prisario.music.widget.Widget4x1Updater;
import com.prisario.music.widget.Widget4x2Provider;
import com.prisario.music.widget.Widget4x2Updater;
import com.prisario.music.widget.Widget4x4Provider;
import com.prisario.music.widget.Widget4x4Updater;
import com.prisario.music.widget.WidgetListProvider;
import com.prisario.music.widget.WidgetListUpdater;
import com.prisario.music.widget.WidgetTaskExecutor;
import com.lb.library.Logger;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;

import media.soufplayer.musicplayer.R;

/**
 * Playback service and single driver of the shared {@link Player}: screens, the notification,
 * media keys, the headset, audio focus and the sleep timer send it actions through the static
 * helpers, and it reports player and queue changes to every {@link UiCallback} on the main thread.
 */
public class MusicPlayService extends Service implements Player.PlayerListener, PlayQueue.QueueListener {

    /**
     * Extra carrying an action's int or Music payload.
     */
    public static final String EXTRA_DATA = "music_action_data";

    /**
     * EXTRA_SET carries the MusicSet and EXTRA_TO the target position of a move. NOTIFICATION_ID
     * is shared by startForeground, notify and cancel, so all three act on one notification.
     */
    private static final String EXTRA_SET = "music_set";
    private static final String EXTRA_TO = "music_action_to";
    private static final int NOTIFICATION_ID = 1;

    private static Intent createIntent(Context context, String action) {
        return new Intent(context, MusicPlayService.class).setAction(action);
    }

    /**
     * A null song adds no extra. The handler then reads null from getSerializableExtra, which each
     * action treats as "none".
     */
    private static Intent createIntent(Context context, String action, Music music) {
        Intent intent = createIntent(context, action);
        if (music != null) {
            intent.putExtra(EXTRA_DATA, music);
        }
        return intent;
    }

    /**
     * Starts the service; a start refused while the app is in the background is only logged.
     */
    private static void start(Context context, Intent intent) {
        // On newer Android versions startService throws IllegalStateException while the app is in
        // the background. The action is then dropped, and only logged.
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Logger.print("MusicPlayService", "start refused: " + intent.getAction());
        }
    }

    public static void sendAction(Context context, String action) {
        start(context, createIntent(context, action));
    }

    public static void sendActionWithArg(Context context, String action, int arg) {
        start(context, createIntent(context, action).putExtra(EXTRA_DATA, arg));
    }

    /**
     * Sends {@code action} with the song, if any, under {@link #EXTRA_DATA}.
     */
    public static void sendActionWithData(Context context, String action, Music music) {
        start(context, createIntent(context, action, music));
    }

    /**
     * Reloads the play queue after the library changed.
     */
    public static void refreshService(Context context) {
        sendAction(context, "opraton_action_refresh");
    }

    /**
     * Re-sorts lists after a sort setting changed.
     */
    public static void notifyDataChanged(Context context) {
        sendAction(context, "opraton_action_data_changed");
    }

    /**
     * Plays {@code set} from {@code music}, or from its first song when {@code music} is null.
     */
    public static void playMusicSet(Context context, MusicSet set, Music music) {
        // With no song there is no EXTRA_DATA, so setPlaylist receives a null start song.
        start(context, createIntent(context, "music_action_play_set", music).putExtra(EXTRA_SET, set));
    }

    /**
     * Plays the queue entry at {@code index}.
     */
    public static void playAt(Context context, int index) {
        sendActionWithArg(context, "music_action_play_at", index);
    }

    public static void enqueue(Context context, Music music) {
        sendActionWithData(context, "music_action_enqueue", music);
    }

    public static void enqueueMusicSet(Context context, MusicSet set) {
        start(context, createIntent(context, "music_action_enqueue_set").putExtra(EXTRA_SET, set));
    }

    public static void removeFromQueue(Context context, Music music) {
        sendActionWithData(context, "music_action_remove", music);
    }

    public static void moveQueueItem(Context context, int from, int to) {
        // The source position travels under EXTRA_DATA and the target under EXTRA_TO. A missing
        // one reads as -1 and the move is skipped.
        start(context, createIntent(context, "music_action_move").putExtra(EXTRA_DATA, from).putExtra(EXTRA_TO, to));
    }

    /**
     * Opens the row menu of a queue song; starts nothing.
     */
    public static void handleMusicMenu(Context context, Music music) {
        // Only a FragmentActivity can host the dialog; from any other context this does nothing.
        if (context instanceof FragmentActivity) {
            MusicMenuDialog.newInstance(music, MyApplication.instance.getPlayQueue().getPlaylist())
                    .show(((FragmentActivity) context).getSupportFragmentManager(), null);
        }
    }

    /**
     * One UiCallback event, sent to every registered screen by {@link #dispatch}.
     */
    private interface UiEvent {
        void send(UiCallback callback);
    }

    /**
     * Bound to the main looper, so the sleep task and every dispatched UiEvent run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            MyApplication.instance.exitApp();
        }
    };

    /**
     * The Player this service listens to; replaced when an exit released it.
     */
    private Player player;
    private Notifier notifier;
    private RemoteControlHelper remote;
    private HeadsetPlugMonitor headset;
    private ScreenOffLocker screenOffLocker;
    private ShakeDetector shakeDetector;
    /**
     * Guards the receivers' unregistering, which throws the second time.
     */
    private boolean registered;

    @Override
    public void onCreate() {
        super.onCreate();
        // The notifier exists before attach, because player callbacks build notifications.
        notifier = Notifier.create(this);
        attach();
        updateWidgets();
        updateEqualizerWidget();
        remote = new RemoteControlHelper(this);
        remote.register();
        headset = new HeadsetPlugMonitor();
        headset.register(this);
        registered = true;
        screenOffLocker = new ScreenOffLocker();
        screenOffLocker.register(this);
        shakeDetector = new ShakeDetector(this);
        applySettings();
        // The Player lives in MyApplication and may already be playing when the service is
        // recreated, so the locker and shake state start from it.
        screenOffLocker.setEnabled(player.isPlaying());
        shakeDetector.setShakeEnabled(player.isPlaying());
    }

    /**
     * Applies the lock-screen and shake settings: the sensor listens while shake is on, and
     * ShakeDetector acts only while playing.
     */
    private void applySettings() {
        AppSettings settings = AppSettings.getInstance();
        screenOffLocker.setLockActivityEnabled(settings.isLockScreenEnabled());
        if (settings.isShakeEnabled()) {
            if (!shakeDetector.isListening()) {
                shakeDetector.start();
            }
        } else if (shakeDetector.isListening()) {
            shakeDetector.stop();
        }
    }

    private void attach() {
        // MyApplication hands out a new Player after releasePlayer. Listeners are set only when
        // the instance changed, so the same Player is never re-registered.
        Player current = MyApplication.instance.getPlayer();
        if (player != current) {
            player = current;
            player.setListener(this);
            player.setQueueListener(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reattach on every command: an earlier exit may have released the Player this service was
        // listening to.
        attach();
        if (intent != null && intent.getAction() != null) {
            handleAction(intent);
        }
        // Not sticky, so the system does not restart the service after killing it. A null intent
        // or action is still ignored above.
        return START_NOT_STICKY;
    }

    private void handleAction(Intent intent) {
        PlayQueue queue = player.getQueue();
        switch (intent.getAction()) {
            case "music_action_play_pause":
                player.togglePlayPause();
                updateWidgets();
                break;
            case "music_action_start":
                player.start();
                break;
            case "music_action_pause":
                player.pause();
                break;
            case "music_action_pause_no_slide":
                player.stop();
                break;
            case "music_action_previous":
                player.playPrevious();
                updateWidgets();
                break;
            case "music_action_next":
                player.playNext();
                updateWidgets();
                break;
            case "music_action_next_with_random":
                player.playNextRandom();
                dispatch(UiCallback::onPlayModeChanged);
                updateWidgets();
                break;
            case "music_action_seek":
                if (intent.hasExtra(EXTRA_DATA)) {
                    // Without the extra nothing happens, instead of seeking to position 0.
                    player.seekTo(intent.getIntExtra(EXTRA_DATA, 0));
                }
                break;
            case "music_action_stop":
                MyApplication.instance.exitApp();
                break;
            case "opraton_action_change_mode":
                queue.getPlayMode().nextMode();
                dispatch(UiCallback::onPlayModeChanged);
                updateWidgets();
                break;
            case "opraton_action_change_favourite":
                Music music = (Music) intent.getSerializableExtra(EXTRA_DATA);
                // A null payload means the current song. Only ids above 0 are real songs; the same
                // test hides the notification.
                int id = (music != null ? music : queue.getCurrentSong()).getId();
                if (id > 0) {
                    if (FavouriteManager.getInstance().isFavourite(id)) {
                        FavouriteManager.getInstance().removeFromPlaylist(id, 1);
                    } else {
                        FavouriteManager.getInstance().addToPlaylist(id, 1);
                    }
                    updateMusic();
                    dispatch(UiCallback::onDataChanged);
                }
                break;
            case "opraton_action_update_music":
                updateMusic();
                break;
            case "opraton_action_change_lrc":
                dispatch(UiCallback::onLrcChanged);
                break;
            case "opraton_action_update_widget":
                updateWidgets();
                updateEqualizerWidget();
                break;
            case "opraton_action_change_widget_skin":
                // A missing extra gives -1, which matches neither widget, so nothing changes.
                changeWidgetSkin(intent.getIntExtra(EXTRA_DATA, -1));
                break;
            case "opraton_action_change_effect":
                // A missing extra gives -1: no preset is applied, but the equalizer widget is
                // still refreshed.
                applyPresetAt(intent.getIntExtra(EXTRA_DATA, -1));
                break;
            case "opraton_action_sleep":
                // A missing extra gives 0, which only cancels a pending timer.
                setSleepTimer(intent.getIntExtra(EXTRA_DATA, 0));
                break;
            case "opraton_action_exit":
                exit();
                break;
            case "music_action_play_set":
                playIf(queue.setPlaylist((MusicSet) intent.getSerializableExtra(EXTRA_SET),
                        (Music) intent.getSerializableExtra(EXTRA_DATA)));
                break;
            case "music_action_play_at":
                int index = intent.getIntExtra(EXTRA_DATA, -1);
                // Widget rows send positions from an older copy of the queue, so the index is
                // checked against the current size.
                if (index >= 0 && index < queue.getSongs().size()) {
                    playIf(queue.setCurrentIndex(index));
                }
                break;
            case "music_action_enqueue":
                enqueue(queue, new ArrayList<Music>(Collections.singletonList((Music) intent.getSerializableExtra(EXTRA_DATA))));
                break;
            case "music_action_enqueue_set":
                enqueue(queue, FavouriteManager.getInstance().getMusicList((MusicSet) intent.getSerializableExtra(EXTRA_SET)));
                break;
            case "music_action_remove":
                replayIf(queue, queue.removeSong((Music) intent.getSerializableExtra(EXTRA_DATA)));
                break;
            case "music_action_move":
                int from = intent.getIntExtra(EXTRA_DATA, -1);
                int to = intent.getIntExtra(EXTRA_TO, -1);
                // Only negative positions are rejected here. The new order is saved on
                // WidgetTaskExecutor, off the main thread.
                if (from >= 0 && to >= 0) {
                    queue.swapSongs(from, to);
                    final ArrayList<Music> songs = queue.getSongs();
                    WidgetTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            FavouriteManager.getInstance().savePlaylist(songs);
                        }
                    });
                }
                break;
            case "opraton_action_refresh":
                replayIf(queue, queue.reload());
                // An emptied queue also tells the screens to reload, on top of the rewind in
                // replayIf.
                if (queue.isEmpty()) {
                    dispatch(UiCallback::onDataChanged);
                }
                break;
            case "opraton_action_data_changed":
                dispatch(UiCallback::onDataChanged);
                break;
            case "opraton_action_clear_queue":
                queue.clear();
                // Clearing alone leaves the old song loaded, so the player is rewound as well.
                player.rewind();
                break;
            case "opraton_action_update_setting":
                applySettings();
                break;
        }
    }

    /**
     * After a queue change: plays the new current song when it changed, else starts a paused
     * player.
     */
    private void playIf(boolean changed) {
        if (changed) {
            // The new current song must be set as the source before start, or the old one would
            // resume.
            player.setSource(player.getQueue().getCurrentSong());
            player.start();
        } else if (!player.isPlaying()) {
            player.start();
        }
    }

    /**
     * After songs left the queue: an empty queue rewinds; a new current song is reloaded, and
     * keeps playing if the player was playing.
     */
    private void replayIf(PlayQueue queue, boolean changed) {
        if (queue.isEmpty()) {
            player.rewind();
        } else if (changed) {
            player.replay();
        }
    }

    /**
     * Appends the songs; into an empty queue the first one becomes current (announced, not
     * started).
     */
    private void enqueue(PlayQueue queue, ArrayList<Music> songs) {
        boolean wasEmpty = queue.isEmpty();
        queue.addSongs(songs);
        // setCurrentIndex(0) returns false when the index was already 0, the usual case for an
        // empty queue. playCurrent then announces the new first song anyway.
        if (wasEmpty && !queue.setCurrentIndex(0)) {
            queue.playCurrent();
        }
        dispatch(UiCallback::onDataChanged);
    }

    private void updateMusic() {
        final Music current = player.getQueue().getCurrentSong();
        dispatch(callback -> callback.onSongChanged(current));
        updateWidgets();
    }

    /**
     * Minutes above 0 schedule the exit for the stored end time (or minutes from now); 0 only
     * cancels.
     */
    private void setSleepTimer(int minutes) {
        handler.removeCallbacks(sleepTask);
        if (minutes > 0) {
            // Worked example: an end time stored 10 minutes ahead gives a delay of 600000 ms. If
            // the end time has passed (left <= 0), 30 minutes gives 1800000 ms. The long literal
            // keeps minutes * 60000 from overflowing int.
            long left = AppSettings.getInstance().getSleepEndTime() - System.currentTimeMillis();
            handler.postDelayed(sleepTask, left > 0 ? left : minutes * 60000L);
        }
    }

    /**
     * Shows notification 1 in the foreground while playing, leaves it with a play button when
     * paused, and removes it when there is no song.
     */
    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Music song = player.getQueue().getCurrentSong();
        // An id of 0 or below means no song: leave the foreground and remove notification 1.
        if (song.getId() <= 0) {
            stopForeground(true);
            manager.cancel(NOTIFICATION_ID);
        } else if (player.isPlaying()) {
            startForeground(NOTIFICATION_ID, notifier.buildNotification(song, true));
        } else {
            // While paused the service is no longer foreground, but the notification stays with
            // its play button. notify then replaces its content.
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notifier.buildNotification(song, false));
        }
    }

    /**
     * Refreshes the placed player and queue widgets (4x1, 4x2, 4x4, list).
     */
    private void updateWidgets() {
        updateWidget(Widget4x1Provider.class, Widget4x1Updater::new);
        updateWidget(Widget4x2Provider.class, Widget4x2Updater::new);
        updateWidget(Widget4x4Provider.class, Widget4x4Updater::new);
        updateWidget(WidgetListProvider.class, WidgetListUpdater::new);
    }

    private void updateEqualizerWidget() {
        updateWidget(EqualizerWidgetProvider.class, EqualizerWidgetUpdater::new);
    }

    /**
     * A widget updater's constructor.
     */
    private interface WidgetUpdaterFactory {
        Runnable create(Context context, AppWidgetManager manager, int[] ids);
    }

    /**
     * Runs the provider's updater on WidgetTaskExecutor when widgets of that provider are placed.
     */
    private void updateWidget(Class<?> provider, WidgetUpdaterFactory updater) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Providers with no placed widget return an empty array, and no updater is created for
        // them.
        int[] ids = manager.getAppWidgetIds(new ComponentName(this, provider));
        if (ids.length > 0) {
            WidgetTaskExecutor.execute(updater.create(this, manager, ids));
        }
    }

    /**
     * Skin button of widget 0 (4x1) or 1 (4x2): stores the next skin (0, 1, 2, 0; a stored value
     * out of range counts as 2), sets the updater's cached index and refreshes that widget only.
     */
    private void changeWidgetSkin(int widget) {
        AppSettings settings = AppSettings.getInstance();
        if (widget == 0) {
            int next = nextSkin(settings.getWidget4x1Skin());
            settings.setWidget4x1Skin(next);
            // The static index is set before the refresh, so the new updater draws the new skin.
            Widget4x1Updater.skinIndex = next;
            updateWidget(Widget4x1Provider.class, Widget4x1Updater::new);
        } else if (widget == 1) {
            int next = nextSkin(settings.getWidget4x2Skin());
            settings.setWidget4x2Skin(next);
            Widget4x2Updater.skinIndex = next;
            updateWidget(Widget4x2Provider.class, Widget4x2Updater::new);
        }
    }

    private static int nextSkin(int skin) {
        return skin == 0 ? 1 : skin == 1 ? 2 : 0;
    }

    /**
     * Equalizer widget row: applies the preset at that list position, if any, and refreshes the
     * equalizer widget.
     */
    private void applyPresetAt(int position) {
        ArrayList<EqualizerPreset> presets = EqualizerManager.getInstance().getPresets();
        if (position >= 0 && position < presets.size()) {
            EqualizerManager.getInstance().applyPreset(presets.get(position));
        }
        updateEqualizerWidget();
    }

    private void runOnMain(Runnable task) {
        // Already on the main thread, the event runs at once and stays in order with the caller.
        // Other threads post it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /**
     * Sends {@code event} to every registered screen, on the main thread.
     */
    private void dispatch(final UiEvent event) {
        runOnMain(() -> {
            // Iterates over a copy, so screens that register or unregister during a callback
            // cannot disturb the loop. Null entries are skipped.
            for (UiCallback callback : new ArrayList<UiCallback>(MyApplication.instance.activities)) {
                if (callback != null) {
                    event.send(callback);
                }
            }
        });
    }

    @Override
    public void onSongChanged(final Music current) {
        dispatch(callback -> callback.onSongChanged(current));
        updateNotification();
        // Lock-screen metadata is only set for a real song (id above 0).
        if (current.getId() > 0) {
            remote.updateMetadata(current);
        }
        updateWidgets();
    }

    @Override
    public void onQueueChanged() {
        dispatch(UiCallback::onDataChanged);
        updateWidgets();
    }

    @Override
    public void onProgress(final int progress) {
        dispatch(callback -> callback.onProgress(progress));
    }

    @Override
    public void onPlayingChanged(final boolean playing) {
        dispatch(callback -> callback.onPlayingChanged(playing));
        updateNotification();
        remote.setPlaying(playing);
        updateWidgets();
        // The screen-off locker and shake control follow the playing state. Shake acts only while
        // playing, even if its sensor is listening.
        screenOffLocker.setEnabled(playing);
        shakeDetector.setShakeEnabled(playing);
    }

    @Override
    public void onSourceError(Music music) {
        // Player callbacks may arrive off the main thread, and a toast must be shown from it.
        runOnMain(() -> ToastUtils.showToast(this, R.string.play_error));
    }

    /**
     * Releases the receivers once; both the exit and onDestroy call this.
     */
    private void unregister() {
        if (registered) {
            // The flag is cleared first, so the exit followed by onDestroy unregisters only once.
            registered = false;
            remote.unregister();
            headset.unregister(this);
            screenOffLocker.unregister(this);
            shakeDetector.stop();
        }
    }

    /**
     * Exit teardown: cancels the sleep timer, releases the Player, the receivers and the
     * notification, and stops; the next action creates a fresh service and Player.
     */
    private void exit() {
        handler.removeCallbacks(sleepTask);
        // The timer is cancelled before the Player is released, so a late sleepTask cannot call
        // exitApp afterwards.
        MyApplication.instance.releasePlayer();
        unregister();
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // Runs after the release: the list widget then shows an empty queue for a released player.
        updateWidgets();
        // stopSelf leads to onDestroy, whose unregister call then does nothing because the flag is
        // already cleared.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        unregister();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: clients only start the service with action intents.
        return null;
    }
}
