/*
 * Robolectric tests on MainActivity built over a Host with no files. Before each test, start
 * builds a fresh activity. The tests then check the pager pages and title, the control fragment,
 * the side drawer, that search is pushed into the fragment container and popped by back, and that
 * a sleep-timer result is both saved and handed to a service.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.list.SearchFragment;
import com.prisario.music.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import media.soufplayer.musicplayer.R;

/** The app starts on its main screen; pushed screens and the sleep result route back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private Host host;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The Host gets no song files here.
        host = new Host();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.settle();
    }

    @Test
    public void mainScreenShowsListTabsMenuAndBar() {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        assertEquals("Songs", pager.getAdapter().getPageTitle(0));
        assertEquals("Playlists", pager.getAdapter().getPageTitle(1));
        assertEquals("Local", ((TextView) activity.findViewById(R.id.music_title)).getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_control).getView());

        activity.findViewById(R.id.main_more).performClick();
        Host.frames(activity.getWindow().getDecorView());
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.findViewById(R.id.menu_scan).isShown());

        pager.setCurrentItem(1);
        // Idling lets the page change run before the playlists page's list name is checked as
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.main_list_name).isShown());
    }

    @Test
    public void searchIsPushedAndBackPopsIt() {
        View pager = activity.findViewById(R.id.main_pager);
        activity.findViewById(R.id.music_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof SearchFragment);
        // The search fragment is pushed into the container and resumed, and the pager is hidden
        // while it is shown.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).isResumed());
        assertEquals(View.GONE, pager.getVisibility());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Back brings the pager back and leaves no entry on the back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void sleepResultReachesTheMenuAndTheService() {
        activity.findViewById(R.id.menu_sleep).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The sleep menu starts an activity for a result. Answering with 30 under "time" must
        // store 30 minutes and start the service with the sleep action and 30 as its data.
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("time", 30));

        assertEquals(30, AppSettings.getInstance().getSleepMinutes());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("opraton_action_sleep", service.getAction());
        assertEquals(30, service.getIntExtra("music_action_data", 0));
    }
}
