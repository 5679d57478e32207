/*
 * Robolectric tests that drive the equalizer screen and check its rules. The first test starts at
 * MainActivity's menu, passes through the welcome screen, and then uses the real views: toggler,
 * preset and reverb lists, bass knob, band bars, volume bar, save, delete and help. It then
 * reopens the screen to see what persisted. The dialog helpers act on
 * ShadowDialog.getLatestDialog, so each must run right after the click that opens its dialog. The
 * effect helper reads the manager's live effects from its private fields. The other tests check
 * gain mapping, effects recreated after release, preset naming and deletion, and ColorProgressBar
 * clamping.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.EqualizerPreset;
import com.prisario.music.model.equalizer.EqualizerController;
import com.prisario.music.model.equalizer.EqualizerEffectView;
import com.prisario.music.model.equalizer.EqualizerManager;
import com.prisario.music.model.equalizer.RotatView;
import com.prisario.music.view.ColorProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

/** The equalizer screen and its effects; then the rules of presets, gains and the bar. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    @Test
    public void equalizerFromMoreMenu() throws Exception {
        // Built before any activity, so permissions, the MediaStore provider and storage exist
        // when MainActivity starts; no audio files are needed here.
        Host host = new Host();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the looper, widget executor and any service starts set off by MainActivity finish
        // before the menu is used.
        host.settle();
        main.findViewById(R.id.menu_equalizer).performClick();
        // The intent recorded by the menu click is fed to a new ActivityEqualizer by hand, since
        // Robolectric does not launch it.
        ActivityEqualizer first = Robolectric.buildActivity(ActivityEqualizer.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Without the welcome_shown preference that openDirectly sets, the equalizer finishes at
        // once and starts WelcomeActivity.
        assertTrue(first.isFinishing());
        Intent welcomeIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        welcome.findViewById(R.id.welcome_start).performClick();
        assertTrue(welcome.isFinishing());
        // The welcome screen's start button leads back to the equalizer, which now stays open.
        ActivityEqualizer eq = open(shadowOf(welcome).getNextStartedActivity());

        // One click both checks the toggler (asserted again after reopening) and hides the enable
        // view.
        eq.findViewById(R.id.equalizer_toggler).performClick();
        assertEquals(View.GONE, eq.findViewById(R.id.equalizer_enable_view).getVisibility());
        // Row 10 of the preset list is Rock; choosing it sets band 0 to 500 and turns on both
        // Equalizer and BassBoost.
        pickRow(eq, R.id.equalizer_effect, 10);
        assertEquals("Rock", text(eq, R.id.equalizer_effect));
        assertEquals(500, effect(Equalizer.class).getBandLevel((short) 0));
        assertTrue(effect(Equalizer.class).getEnabled() && effect(BassBoost.class).getEnabled());
        // Reverb row 5 maps to PresetReverb preset 5.
        pickRow(eq, R.id.equalizer_reverb, 5);
        assertEquals("Large hall", text(eq, R.id.equalizer_reverb));
        assertEquals(5, effect(PresetReverb.class).getPreset());
        // A slow drag of half a degree per move still turns the knob, sized here as on a dense
        // screen, where such a move spans more than a pixel.
        RotatView knob = eq.findViewById(R.id.equalizer_bass);
        // A 400 by 400 knob centred at (200, 200); the finger starts at the top of a circle of
        // radius 150.
        knob.layout(knob.getLeft(), knob.getTop(), knob.getLeft() + 400, knob.getTop() + 400);
        // The knob's angle is private, so it is read by reflection before and after the drag.
        int before = ReflectionHelpers.getField(knob, "angle");
        float cx = 200;
        float cy = 200;
        float r = 150;
        long now = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy - r, 0));
        // Twenty moves of 0.5 degrees each turn 10 degrees in all; on radius 150 each move is
        // about 150 × 0.0087 ≈ 1.3 px, so the assert below asks for at least half of the turn.
        for (int i = 1; i <= 20; i++) {
            double a = Math.toRadians(i * 0.5);
            knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE,
                    cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)), 0));
        }
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, cx, cy - r, 0));
        assertTrue((int) ReflectionHelpers.getField(knob, "angle") >= before + 5);
        // Calls the rotate callback directly: a value of 0.5 gives BassBoost a rounded strength of
        // 500.
        eq.onRotate((RotatView) eq.findViewById(R.id.equalizer_bass), 0.5f);
        assertEquals(500, effect(BassBoost.class).getRoundedStrength());
        EqualizerEffectView bands = eq.findViewById(R.id.equalizer_effect_view);
        // A touch at the top of band bar 3 sets its full gain, 1500, and turns the preset into
        // User defined.
        touch(bands.getChildAt(3), 0, 0);
        assertEquals("User defined", text(eq, R.id.equalizer_effect));
        assertEquals(1500, effect(Equalizer.class).getBandLevel((short) 3));
        View volume = eq.findViewById(R.id.equalizer_effect_vol_progress);
        // A touch at the right end of the volume bar sets the music stream to its maximum.
        touch(volume, volume.getWidth(), 0);
        AudioManager audio = (AudioManager) eq.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The saved preset becomes current and is the last row of the preset list.
        save(eq, "Mine");
        assertEquals("Mine", text(eq, R.id.equalizer_effect));
        eq.findViewById(R.id.equalizer_effect).performClick();
        ListView presets = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("Mine", ((EqualizerPreset) presets.getAdapter().getItem(presets.getCount() - 1)).name);
        // The preset list was opened only for inspection; it is dismissed so the next latest
        // dialog is the edit list.
        ShadowDialog.getLatestDialog().dismiss();
        // Row 0 of the edit list opens a dialog whose Delete removes the current preset. That
        // leaves User defined current and 11 presets.
        pickRow(eq, R.id.equalizer_effect_edit, 0);
        click(ShadowDialog.getLatestDialog(), "Delete");
        assertEquals("User defined", text(eq, R.id.equalizer_effect));
        assertEquals(11, EqualizerManager.getInstance().getPresets().size());

        eq.findViewById(R.id.equalizer_help).performClick();
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                eq.getString(R.string.equalizer_help_text)));

        // The welcome flag is now stored, so a direct intent opens the screen, which restores the
        // toggler, reverb and preset.
        ActivityEqualizer again = open(new Intent(main, ActivityEqualizer.class));
        assertFalse(again.isFinishing());
        assertTrue(((CheckBox) again.findViewById(R.id.equalizer_toggler)).isChecked());
        assertEquals("Large hall", text(again, R.id.equalizer_reverb));
        assertEquals("User defined", text(again, R.id.equalizer_effect));
    }

    @Test
    public void storedSettingsGoToNewEffects() {
        EqualizerManager manager = EqualizerManager.getInstance();
        // The application's player is fetched before the manager is used, as in the next test.
        MyApplication.instance.getPlayer();
        // progressToGain maps 0..1 linearly onto -1500..1500, with 0.5 at 0.
        assertEquals(-1500, manager.progressToGain(0));
        assertEquals(0, manager.progressToGain(0.5f));
        assertEquals(1500, manager.progressToGain(1));
        EqualizerController controller = new EqualizerController(openDirectly());
        // The level range is the span of that mapping: 1500 - (-1500) = 3000.
        assertEquals(3000, controller.getLevelRange());
        controller.setEffectEnabled(true);
        // Preset 10 is Rock, as in the first test.
        manager.applyPreset(manager.getPresets().get(10));
        controller.setBassStrength(0.5);

        // The old Equalizer is kept so the test can prove that init built a new one.
        Equalizer old = effect(Equalizer.class);
        manager.release();
        // After release and init, the new effects receive the stored band level, bass strength and
        // enabled state.
        manager.init(RuntimeEnvironment.getApplication(), 77);
        assertNotSame(old, effect(Equalizer.class));
        assertEquals(500, effect(Equalizer.class).getBandLevel((short) 0));
        assertEquals(500, effect(BassBoost.class).getRoundedStrength());
        assertTrue(effect(Equalizer.class).getEnabled());
    }

    @Test
    public void savingRefusesEmptyAndTakenNamesAndDeletingCurrentKeepsGains() {
        MyApplication.instance.getPlayer();
        ActivityEqualizer eq = openDirectly();
        pickRow(eq, R.id.equalizer_effect, 10);
        // A blank name is refused with a toast, and the save dialog stays open.
        save(eq, "  ");
        assertEquals(eq.getString(R.string.equize_edit_input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The name jazz is refused as already taken.
        save(eq, "jazz");
        assertEquals(eq.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // A saved user preset gets an index of 100 or more.
        save(eq, "Loud");
        EqualizerPreset saved = EqualizerManager.getInstance().getCurrentPreset();
        assertEquals("Loud", saved.name);
        assertTrue(saved.index >= 100);

        // Deleting the current saved preset makes the User defined preset (index 1) current with
        // Rock's gains of 500 and 300 kept. The live band 0 keeps 500 too.
        pickRow(eq, R.id.equalizer_effect_edit, 0);
        click(ShadowDialog.getLatestDialog(), "Delete");
        EqualizerPreset user = EqualizerManager.getInstance().getCurrentPreset();
        assertEquals(1, user.index);
        assertEquals(500, user.band1);
        assertEquals(300, user.band2);
        assertEquals(500, effect(Equalizer.class).getBandLevel((short) 0));
    }

    @Test
    public void barClampsAndTakesTouches() {
        final ArrayList<Object> told = new ArrayList<>();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ColorProgressBar bar = (ColorProgressBar) View.inflate(parent.getContext(), R.layout.equalizer_single_bar, null);
        parent.addView(bar);
        // A 60 px wide, 300 px tall bar, so y = 0 is its top.
        bar.layout(0, 0, 60, 300);
        bar.setOnProgressChangedListener(new ColorProgressBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(ColorProgressBar b, boolean fromUser, float progress) {
                told.add(fromUser);
                told.add(progress);
            }
        });
        // 1.5 is clamped to 1.0. Programmatic changes report fromUser false, so the log reads
        // false 1.0, then false 0.0, then true 1.0 from the touch at the top.
        bar.setProgress(1.5f);
        bar.setProgress(0);
        touch(bar, 30, 0);
        assertEquals(1f, bar.getProgress(), 0f);
        assertEquals("[false, 1.0, false, 0.0, true, 1.0]", told.toString());
    }

    private static ActivityEqualizer openDirectly() {
        // commit rather than apply, so the flag is written before the activity reads it and skips
        // the welcome screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("welcome_shown", true).commit();
        return open(new Intent(RuntimeEnvironment.getApplication(), ActivityEqualizer.class));
    }

    private static ActivityEqualizer open(Intent intent) {
        ActivityEqualizer eq = Robolectric.buildActivity(ActivityEqualizer.class, intent).setup().get();
        // Robolectric's window never draws, so a second of drawn frames lets scrolling views
        // settle.
        Host.frames(eq.getWindow().getDecorView());
        return eq;
    }

    /** Opens the list dialog behind the view and taps row {@code position}. */
    private static void pickRow(ActivityEqualizer eq, int viewId, int position) {
        eq.findViewById(viewId).performClick();
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The position is also passed as the item id.
        list.performItemClick(null, position, position);
    }

    private static void save(ActivityEqualizer eq, String name) {
        eq.findViewById(R.id.equalizer_effect_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        // The Save button is found by its text, after the name is typed into the dialog's first
        // EditText.
        click(dialog, "Save");
    }

    private static void click(Dialog dialog, String word) {
        // If no view shows the word, findText returns null and performClick throws
        // NullPointerException.
        findText(dialog.getWindow().getDecorView(), word).performClick();
    }

    private static String text(ActivityEqualizer eq, int id) {
        return ((TextView) eq.findViewById(id)).getText().toString();
    }

    /**
     * The manager's live effect of that class. Robolectric lists created effects only up to SDK 29
     * (ShadowAudioEffect.getAudioEffects), so the manager's field is read.
     */
    private static <T extends AudioEffect> T effect(Class<T> cls) {
        try {
            // The first declared field whose type is exactly the class is used; null if none
            // matches.
            for (Field field : EqualizerManager.class.getDeclaredFields()) {
                if (field.getType() == cls) {
                    field.setAccessible(true);
                    return cls.cast(field.get(EqualizerManager.getInstance()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap at (x, y), in the view's own
        // coordinates.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first search that tests the root before its children, so it returns the outermost
        // and then the earliest child match.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The TextView under root showing that text, or null; BuildRulesTest uses it too. */
    static TextView findText(View root, String text) {
        // Only the whole shown text matches, not part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
