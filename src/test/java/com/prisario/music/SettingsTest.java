/*
 * Robolectric tests for the settings screen, the lock screen shown when the screen goes off, shake
 * to skip and the entries of the More menu. The setup registers a shadow accelerometer with the
 * SensorManager before MainActivity is built over two WAV songs, Alpha and Beta. Helpers open
 * Settings the way a tap would, start playback from the first row, send a screen-off broadcast and
 * drain recorded service starts. Results are checked through AppSettings, the intents the shadows
 * recorded, the sensor listeners and the song now playing.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.LockActivity;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.list.MusicListFragment;
import com.prisario.music.service.DeskLrcService;
import com.prisario.music.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import media.soufplayer.musicplayer.R;

/** The settings, the lock screen, shake to skip and the More menu's entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Parallel to CHECKS and to the array built by stored(): index i in each refers to the same
     * setting, so all three must keep the same order.
     */
    private static final int[] ROWS = {R.id.setting_fade, R.id.setting_unplug_pause, R.id.setting_plug_play,
            R.id.setting_skip_small, R.id.setting_lock_screen, R.id.setting_shake};
    private static final int[] CHECKS = {R.id.setting_fade_check, R.id.setting_unplug_pause_check,
            R.id.setting_plug_play_check, R.id.setting_skip_small_check, R.id.setting_lock_screen_check,
            R.id.setting_shake_check};

    /**
     * Taken at construction, when the Robolectric runner has already set up the application for
     * this test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SensorManager sensors;
    private Sensor accelerometer;
    private Host host;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before the activity is built, so any code that asks the SensorManager for an
        // accelerometer while starting can find it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Two songs are enough for next to move from Alpha to Beta.
        host = new Host(Wav.write("Alpha.wav", 88200), Wav.write("Beta.wav", 88200));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
    }

    @Test
    public void eachSettingFlipsIsKeptAndReachesTheService() {
        SettingActivity settings = openSettings();
        // The starting values are read rather than assumed, so the test works with any defaults.
        boolean[] before = stored();
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(before[i], settings.findViewById(CHECKS[i]).isSelected());
            settings.findViewById(ROWS[i]).performClick();
            assertEquals(!before[i], settings.findViewById(CHECKS[i]).isSelected());
            // Each click changes the check mark and the stored value right away, with no save
            // step.
            assertEquals(!before[i], stored()[i]);
        }
        // Only two of the six flips start the service with the update action; startedActions
        // drains every start recorded so far, including those of the setup.
        assertEquals(2, startedActions().stream().filter("opraton_action_update_setting"::equals).count());

        // A second SettingActivity built from a new tap must show the flipped values, so they are
        // read back from storage.
        SettingActivity reopened = openSettings();
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(!before[i], reopened.findViewById(CHECKS[i]).isSelected());
        }
    }

    @Test
    public void screenOffWhilePlayingShowsTheLockScreenAndSlidingUnlocks() {
        // Lock screen off is the default state here, as the next test shows, so one click turns it
        // on.
        openSettings().findViewById(R.id.setting_lock_screen).performClick();
        host.settle();
        play();
        // The keyguard must count as locked before the screen goes off for the lock screen to
        // start.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        LockActivity lock = screenOff();
        assertEquals("Alpha", ((TextView) lock.findViewById(R.id.lock_title)).getText().toString());

        lock.findViewById(R.id.lock_next).performClick();
        // Next on the lock screen reaches the service as the next-song action.
        assertTrue(startedActions().contains("music_action_next"));

        View root = lock.findViewById(R.id.lock_root);
        // Slides from the left edge near the bottom to 70 % of the width in 20 px steps; every
        // event shares the same down time, as one gesture.
        long down = SystemClock.uptimeMillis();
        float y = root.getHeight() - 5;
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= root.getWidth() * 7 / 10; x += 20) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, root.getWidth() * 7 / 10, y, 0));
        Host.frames(lock.getWindow().getDecorView());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void screenOffStartsNothingWithTheSettingOffOrWhilePaused() {
        // With the lock screen setting still off, going dark while playing starts nothing.
        play();
        assertNull(screenOff());

        openSettings().findViewById(R.id.setting_lock_screen).performClick();
        host.settle();
        // Pausing through the main play button; with the setting now on, a paused player still
        // starts no lock screen.
        activity.findViewById(R.id.main_play_pause).performClick();
        host.settle();
        assertFalse(MyApplication.instance.getPlayer().isPlaying());
        assertNull(screenOff());
    }

    @Test
    public void shakePlaysTheNextSongOnlyWhilePlayingAndListensOnlyWhileOn() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_shake).performClick();
        host.settle();
        play();
        activity.findViewById(R.id.main_play_pause).performClick();
        host.settle();
        shake();
        // peek leaves the queue as it is; nothing was started because the shake came while paused.
        assertNull(shadowOf(app).peekNextStartedService());

        activity.findViewById(R.id.main_play_pause).performClick();
        host.settle();
        shake();
        // Once playing again, the same shake starts the service with the next action, and after
        // settling Beta plays.
        assertEquals("music_action_next", shadowOf(app).peekNextStartedService().getAction());
        host.settle();
        assertEquals("Beta", MyApplication.instance.getPlayInfo().getTitle());

        settings.findViewById(R.id.setting_shake).performClick();
        host.settle();
        // Turning shake off removes every sensor listener, so none stays on the accelerometer.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void moreMenuSharesOpensTheStoreSwitchesDeskLyricsAndGiftStartsNothing() {
        activity.findViewById(R.id.menu_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text ends with a store details link for this app's own package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

        activity.findViewById(R.id.menu_stop_ads).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Stop ads opens the store through the market scheme.
        assertTrue(store.getDataString().startsWith("market://details?id="));

        activity.findViewById(R.id.menu_desk_lrc_image).performClick();
        assertTrue(activity.findViewById(R.id.menu_desk_lrc_image).isSelected());
        assertTrue(AppSettings.getInstance().isDeskLrcEnabled());
        assertEquals(activity.getString(R.string.desk_lrc_show_tip), ShadowToast.getTextOfLatestToast());
        // Turning on desk lyrics sets the flag, shows the tip and starts DeskLrcService.
        assertEquals(DeskLrcService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.menu_gift).performClick();
        // Gift starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** More ▸ Settings, as the user taps it. */
    private SettingActivity openSettings() {
        activity.findViewById(R.id.menu_setting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A tap only records the intent; the activity is built from that intent so it gets
        // whatever extras the menu put in.
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static boolean[] stored() {
        // Same order as ROWS and CHECKS.
        AppSettings s = AppSettings.getInstance();
        return new boolean[] {s.isFadeEnabled(), s.isPauseOnUnplug(), s.isPlayOnPlug(), s.isSkipSmallFiles(),
                s.isLockScreenEnabled(), s.isShakeEnabled()};
    }

    /** Taps the first song of the list and lets the service play it. */
    private void play() {
        // Clicks the first row in each MusicListFragment it finds, then asserts that playback
        // started.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicListFragment) {
                ((RecyclerView) fragment.getView().findViewById(R.id.recyclerview)).getChildAt(0).performClick();
            }
        }
        host.settle();
        assertTrue(MyApplication.instance.getPlayer().isPlaying());
    }

    /** Turns the screen off; the lock screen it started, built and shown, or null if none. */
    private LockActivity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        // The lock screen is started from outside an activity, so it needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // visible() attaches the window so the root gets a real size, which the slide gesture
        // uses.
        return Robolectric.buildActivity(LockActivity.class, intent).setup().visible().get();
    }

    /** A strong shake: a baseline, a sample time, then a jump of 60 after 80 ms. */
    private void shake() throws InterruptedException {
        // Three samples 80 ms apart; only the third differs, by 60 on the first axis.
        float[][] values = {{0, 0, 0}, {0, 0, 0}, {60, 0, 0}};
        for (float[] v : values) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, v).build());
            Thread.sleep(80);
        }
    }

    /** The actions of the service starts recorded since the last call, drained. */
    private List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        // Reads until the shadow returns null, so each call starts where the last one stopped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
