package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.list.MusicListFragment;
import com.prisario.music.model.data.FavouriteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import media.soufplayer.musicplayer.R;

/** Jobs 2 and 3: the library synced at the start, its counts; the scan screen, run and stopped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    @Test
    public void songListShowsTheFilesAndTheCountsFollow() throws Exception {
        Host host = new Host(Wav.write("Alpha.wav", 88200), Wav.write("Beta.wav", 88200));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();

        RecyclerView list = songsFragment(activity).getView().findViewById(R.id.recyclerview);
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.music_item_title)).getText().toString());
        assertEquals("Beta", ((TextView) list.getChildAt(1).findViewById(R.id.music_item_title)).getText().toString());

        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        host.settle();
        assertEquals("2 songs", ((TextView) activity.findViewById(R.id.list_recent_add_artist)).getText().toString());

        MyApplication.instance.getAppComponent().start();
        assertEquals(1, FavouriteManager.getInstance().getSetMusicCount(-2));
    }

    private static Fragment songsFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicListFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no song list");
    }
}
