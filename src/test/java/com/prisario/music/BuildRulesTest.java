package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.lb.library.image.LoaderConfig;
import com.lb.library.image.cache.ImageCache;
import com.lb.library.image.queue.LifoQueue;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.util.AppSettings;
import com.prisario.music.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The rules that the start and every screen rest on: settings defaults, set identity, helpers. */
@RunWith(RobolectricTestRunner.class)
public class BuildRulesTest {

    @Test
    public void settingsDefaults() {
        AppSettings settings = AppSettings.getInstance();
        MusicSet playlist = settings.getPlaylist();
        assertEquals(-1, playlist.getId());
        assertEquals("Local", playlist.getName());
        assertTrue(settings.needsWelcome());
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit().putInt("play_mode", 7).commit();
        assertEquals(2, settings.getPlayMode());
    }

    @Test
    public void setsAndSongsCompare() {
        MusicSet albumA = new MusicSet(-5);
        albumA.setName("A");
        MusicSet albumA2 = new MusicSet(-5);
        albumA2.setName("A");
        MusicSet albumB = new MusicSet(-5);
        albumB.setName("B");
        assertEquals(albumA, albumA2);
        assertNotEquals(albumA, albumB);
        MusicSet all = MusicSet.createAllMusicSet();
        MusicSet renamed = new MusicSet(-1);
        renamed.setName("Other");
        assertEquals(all, renamed);
        assertFalse(new Music(3).equals(null));
        assertEquals(new Music(3), new Music(3));
    }

    @Test
    public void copyFileMakesMissingFolders() throws Exception {
        File src = File.createTempFile("song", ".mp3");
        Files.write(src.toPath(), new byte[] {1, 2, 3});
        File target = new File(src.getParentFile(), "missing" + System.nanoTime() + "/deeper/song.mp3");
        FileUtil.copyFile(src, target);
        assertEquals(3, target.length());
    }

    @Test
    public void imageCacheDiskRoundTrip() {
        ImageCache cache = ImageCache.getInstance();
        cache.init(RuntimeEnvironment.getApplication(), new LoaderConfig().setMemoryCache(false));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String key = "http://host:80/a/b.png";
        cache.putDisk(key, bitmap);
        cache.putDisk("null", null);
        Bitmap read = cache.getDisk(key);
        assertEquals(4, read.getWidth());
        assertNull(cache.getDisk("null"));
    }

    @Test
    public void lifoQueueGivesNewestFirst() throws Exception {
        LifoQueue<String> queue = new LifoQueue<>();
        queue.offer("old");
        queue.add("middle");
        queue.put("new");
        assertEquals("new", queue.take());
        assertEquals("middle", queue.take());
    }
}
