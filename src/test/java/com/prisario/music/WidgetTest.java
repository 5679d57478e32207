/*
 * Robolectric tests for the home-screen widgets, run on three silent songs with no artist stored.
 * Before each test, the updaters' static skin caches are reset, MainActivity is built, and the
 * shadow of the widget manager is kept. place creates a widget and returns its applied views,
 * which later clicks and service updates change in place. List rows come from a RemoteViewsFactory
 * built by factory and applied by row, while hand sends the service the intent a row would send.
 * Asserts read widget text, colours and backgrounds, AppSettings, the play queue and player,
 * equalizer state and started activities.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.equalizer.EqualizerManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.service.WidgetEqualizerService;
import com.prisario.music.service.WidgetMusicService;
import com.prisario.music.util.ActionIntents;
import com.prisario.music.util.AppSettings;
import com.prisario.music.widget.EqualizerWidgetProvider;
import com.prisario.music.widget.Widget4x1Provider;
import com.prisario.music.widget.Widget4x1Updater;
import com.prisario.music.widget.Widget4x2Provider;
import com.prisario.music.widget.Widget4x2Updater;
import com.prisario.music.widget.Widget4x4Provider;
import com.prisario.music.widget.WidgetListProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import media.soufplayer.musicplayer.R;

/** The five home-screen widgets, their buttons, skins and rows; then the skin and list rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    private ShadowAppWidgetManager widgets;

    /** Starts the app on three songs; the updaters' skin caches are static, so they start unread. */
    @Before
    public void start() throws Exception {
        Widget4x1Updater.skinIndex = -1;
        Widget4x2Updater.skinIndex = -1;
        // No artist is stored for these songs, so the widgets show "<unknown>" in its place.
        host = new Host(Wav.write("Alpha.wav", 88200), Wav.write("Beta.wav", 88200), Wav.write("Gamma.wav", 88200));
        Robolectric.buildActivity(MainActivity.class).setup();
        host.settle();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void player4x1ShowsTheSongAndCyclesItsSkin() {
        play();
        View widget = place(Widget4x1Provider.class, R.layout.widget_4x1);
        // The 4x1 widget joins title and artist with " - " in one view.
        assertEquals("Alpha - <unknown>", text(widget, R.id.widget_tv_small_music_title));
        int[] backgrounds = { R.drawable.widget_bg_0, R.drawable.widget_bg_1, R.drawable.widget_bg_2 };
        View layout = widget.findViewById(R.id.widget_4x1_layout);
        // Starting from skin 0, each tap advances the skin to 1, then 2, then back to 0. Each tap
        // updates the stored setting, the static cache and the layout background to the drawable
        // of that index.
        for (int skin : new int[] { 1, 2, 0 }) {
            click(widget, R.id.btnSkin);
            assertEquals(skin, AppSettings.getInstance().getWidget4x1Skin());
            assertEquals(skin, Widget4x1Updater.skinIndex);
            assertEquals(backgrounds[skin], shadowOf(layout.getBackground()).getCreatedFromResId());
        }
        // Tapping the cover opens MusicPlayActivity.
        click(widget, R.id.widget_iv_album_pic);
        assertEquals(MusicPlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void players4x2And4x4ShowTheSongAndTheirButtonsAct() {
        play();
        View wide = place(Widget4x2Provider.class, R.layout.widget_4x2);
        View large = place(Widget4x4Provider.class, R.layout.widget_4x4);
        for (View widget : new View[] { wide, large }) {
            // The larger widgets show title and artist in separate views.
            assertEquals("Alpha", text(widget, R.id.widget_tv_small_music_title));
            assertEquals("<unknown>", text(widget, R.id.widget_tv_small_music_artist));
        }
        // Play is already on, so this tap pauses, and the title stays Alpha.
        click(wide, R.id.btnPlay);
        assertFalse(MyApplication.instance.getPlayer().isPlaying());
        assertEquals("Alpha", text(wide, R.id.widget_tv_small_music_title));
        // Both widgets' play buttons send the same action.
        click(large, R.id.btnPlay);
        assertTrue(MyApplication.instance.getPlayer().isPlaying());
        // Next on the large widget moves to Beta, which its title then shows.
        click(large, R.id.btnNext);
        assertEquals("Beta", text(large, R.id.widget_tv_small_music_title));
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void largeCoverStaysWithinAWidgetUpdate() {
        play();
        View large = place(Widget4x4Provider.class, R.layout.widget_4x4);
        Bitmap cover = ((BitmapDrawable) ((ImageView) large.findViewById(R.id.widget_iv_album_pic)).getDrawable()).getBitmap();
        assertTrue(cover.getWidth() <= 512 && cover.getHeight() <= 512);
    }

    @Test
    public void queueListRowsPlayTheirSong() {
        play();
        View widget = place(WidgetListProvider.class, R.layout.widget_list);
        assertEquals("Alpha", text(widget, R.id.widget_tv_small_music_title));
        RemoteViewsService.RemoteViewsFactory rows = factory(WidgetMusicService.class);
        assertEquals(3, rows.getCount());
        // The factory lists all three queued songs, numbered from 1, so position 1 reads "2.
        // Beta".
        assertEquals("2. Beta", row(rows, 1, R.id.widget_list_item_title).getText().toString());

        hand("music_action_play_at", 2);
        // Play-at with 2 makes Gamma current, and the widget shows it.
        assertEquals(2, MyApplication.instance.getPlayQueue().getCurrentIndex());
        assertEquals("Gamma", text(widget, R.id.widget_tv_small_music_title));
        // After a refresh, the current row takes the skin colour and the other rows are white.
        rows.onDataSetChanged();
        assertEquals(MyApplication.instance.skinConfig.color, row(rows, 2, R.id.widget_list_item_title).getCurrentTextColor());
        assertEquals(0xffffffff, row(rows, 0, R.id.widget_list_item_title).getCurrentTextColor());
        click(widget, R.id.linearLayout1);
        assertEquals(MusicPlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void equalizerRowsApplyTheirPreset() {
        View widget = place(EqualizerWidgetProvider.class, R.layout.widget_equalizer);
        RemoteViewsService.RemoteViewsFactory rows = factory(WidgetEqualizerService.class);
        // Row 0 is the user-defined preset, and row 10 is Rock.
        assertEquals("User defined", row(rows, 0, R.id.widget_equalizer_item_name).getText().toString());
        assertEquals("Rock", row(rows, 10, R.id.widget_equalizer_item_name).getText().toString());

        // Change-effect with 10 applies Rock and stores its first band as 500 in the "equalizer"
        // preferences. After a refresh, that row takes the skin colour.
        hand("opraton_action_change_effect", 10);
        assertEquals("Rock", EqualizerManager.getInstance().getCurrentPreset().name);
        assertEquals(500, app.getSharedPreferences("equalizer", Context.MODE_PRIVATE).getInt("band_0", 0));
        rows.onDataSetChanged();
        assertEquals(MyApplication.instance.skinConfig.color, row(rows, 10, R.id.widget_equalizer_item_name).getCurrentTextColor());
        click(widget, R.id.widget_equalizer_title);
        assertEquals(ActivityEqualizer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void placedWidgetFollowsTheNextSong() {
        play();
        View widget = place(Widget4x1Provider.class, R.layout.widget_4x1);
        // A next action sent straight to the service, not through the widget, still updates the
        // placed widget to Beta.
        MusicPlayService.sendAction(app, "music_action_next");
        host.settle();
        assertEquals("Beta - <unknown>", text(widget, R.id.widget_tv_small_music_title));
    }

    @Test
    public void skinOutOfRangeCyclesToZeroAndOtherIndexesChangeNothing() {
        AppSettings.getInstance().setWidget4x1Skin(5);
        AppSettings.getInstance().setWidget4x2Skin(1);
        // Index -1 changes neither stored skin.
        hand("opraton_action_change_widget_skin", -1);
        assertEquals(5, AppSettings.getInstance().getWidget4x1Skin());
        assertEquals(1, AppSettings.getInstance().getWidget4x2Skin());
        // Index 0 advances the 4x1 skin. The stored 5 is past the last skin, so it wraps to 0,
        // while the 4x2 skin stays at 1.
        hand("opraton_action_change_widget_skin", 0);
        assertEquals(0, AppSettings.getInstance().getWidget4x1Skin());
        assertEquals(1, AppSettings.getInstance().getWidget4x2Skin());
    }

    @Test
    public void releasedPlayerGivesAnEmptyListAndStaysReleased() {
        play();
        // exitApp releases the player. Building the list factory afterwards gives zero rows and
        // does not bring the player back.
        MyApplication.instance.exitApp();
        host.settle();
        assertTrue(MyApplication.instance.isPlayerReleased());
        assertEquals(0, factory(WidgetMusicService.class).getCount());
        assertTrue(MyApplication.instance.isPlayerReleased());
    }

    /** Plays the first song through the service, as the play button does. */
    private void play() {
        // music_action_play_pause starts the first song, as the play button does.
        MusicPlayService.sendAction(app, "music_action_play_pause");
        host.settle();
    }

    /** Places a widget of that provider and lets its first update apply. */
    private View place(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget places a widget of the provider with the layout. After the settle,
        // getViewFor returns its views with the first update applied.
        int id = widgets.createWidget(provider, layout);
        host.settle();
        return widgets.getViewFor(id);
    }

    private void click(View widget, int id) {
        widget.findViewById(id).performClick();
        host.settle();
    }

    /** Hands the service what a widget row's fill-in intent would send. */
    private void hand(String action, int data) {
        // ActionIntents builds the service intent from the action and index, the pair a row's
        // fill-in intent would carry.
        app.startService(ActionIntents.createActionIntentWithIndex(app, action, data));
        host.settle();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service) {
        // Robolectric.setupService creates the service. onCreate and then onDataSetChanged are
        // called before any row is read.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service).onGetViewFactory(new Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private TextView row(RemoteViewsService.RemoteViewsFactory rows, int position, int id) {
        // Each row's RemoteViews is applied into a throwaway FrameLayout parent, giving real views
        // to read.
        return rows.getViewAt(position).apply(app, new FrameLayout(app)).findViewById(id);
    }
}
