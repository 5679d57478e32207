/*
 * Robolectric tests that pin down behaviour the app's start and screens depend on: stored settings
 * defaults, equality of song sets and songs, file helpers, the image disk cache, decoder and
 * loader, the library dialogs, and a last-in-first-out queue. Several tests go through singletons
 * (AppSettings, ImageCache, ImageLoader) and initialise them inside the test that uses them. The
 * dialog test borrows EqualizerTest.findText to locate a view by its text. No test depends on
 * another running first.
 */
package com.prisario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.lb.library.FileUtils;
import com.lb.library.dialog.ListDialog;
import com.lb.library.dialog.MessageDialog;
import com.lb.library.image.ImageLoader;
import com.lb.library.image.ImageRequest;
import com.lb.library.image.LoaderConfig;
import com.lb.library.image.cache.ImageCache;
import com.lb.library.image.decoder.BitmapDecoder;
import com.lb.library.image.queue.LifoQueue;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.util.AppSettings;
import com.prisario.music.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import media.soufplayer.musicplayer.R;

/** The rules that the start and every screen rest on: settings defaults, set identity, helpers. */
@RunWith(RobolectricTestRunner.class)
public class BuildRulesTest {

    @Test
    public void settingsDefaults() {
        // On a fresh install the playlist setting is a set with id -1 named "Local", and the
        // welcome flag is set.
        AppSettings settings = AppSettings.getInstance();
        MusicSet playlist = settings.getPlaylist();
        assertEquals(-1, playlist.getId());
        assertEquals("Local", playlist.getName());
        assertTrue(settings.needsWelcome());
        // The stored play mode is written directly, so the test expects getPlayMode to give 2
        // after 7 is stored; the stored value is not passed through unchanged.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit().putInt("play_mode", 7).commit();
        assertEquals(2, settings.getPlayMode());
    }

    @Test
    public void setsAndSongsCompare() {
        // Sets with id -5 compare by name: "A" equals "A" but not "B".
        MusicSet albumA = new MusicSet(-5);
        albumA.setName("A");
        MusicSet albumA2 = new MusicSet(-5);
        albumA2.setName("A");
        MusicSet albumB = new MusicSet(-5);
        albumB.setName("B");
        assertEquals(albumA, albumA2);
        assertNotEquals(albumA, albumB);
        MusicSet all = MusicSet.createAllMusicSet();
        // A set with id -1 equals the all-music set even under another name, so for this id
        // equality ignores the name.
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
        // The target's parent folders do not exist yet, so copyFile must create the whole chain
        // before writing the three bytes.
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
        // The key is a URL with slashes and a port, so the disk cache has to store it under a name
        // the file system accepts.
        String key = "http://host:80/a/b.png";
        cache.putDisk(key, bitmap);
        // Putting a null bitmap must not leave anything readable, since getDisk then returns null
        // for that key.
        cache.putDisk("null", null);
        Bitmap read = cache.getDisk(key);
        assertEquals(4, read.getWidth());
        assertNull(cache.getDisk("null"));
    }

    @Test
    public void fileNamesAndFreshPaths() {
        assertEquals("song", FileUtils.getBaseName("song.mp3"));
        // A trailing slash is dropped before the last path segment is taken, giving "b".
        assertEquals("b", FileUtils.getBaseName("/a/b/"));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fresh");
        assertTrue(new File(dir, "old").mkdirs());
        // Passing true empties an existing directory: the "old" subfolder is gone afterwards and
        // the directory itself remains.
        FileUtils.createPath(dir.getAbsolutePath() + File.separator, true);
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void dialogsTellTheButtonAndShowAnEmptyList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] which = { 0 };
        MessageDialog.MessageParams params = MessageDialog.MessageParams.createDefault(activity);
        params.positiveText = "Yes";
        params.negativeText = "No";
        params.negativeListener = (dialog, button) -> which[0] = button;
        MessageDialog dialog = new MessageDialog(activity, params);
        // Clicking "No" has to hand BUTTON_NEGATIVE to the negative listener, not just dismiss the
        // dialog.
        EqualizerTest.findText(dialog.getWindow().getDecorView(), "No").performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, which[0]);

        // An empty item list must still build a dialog whose title is shown.
        ListDialog.ListParams list = ListDialog.ListParams.createDefault(activity, new ArrayList<String>());
        list.title = "Empty";
        assertNotNull(EqualizerTest.findText(new ListDialog(activity, list).getWindow().getDecorView(), "Empty"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesFitAndPlaceholdersStayApart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageRequest fit = new ImageRequest();
        fit.width = 10;
        fit.height = 10;
        fit.config = Bitmap.Config.ARGB_8888;
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // A 40×20 image fitted into 10×10 scales to 10×5 and is centred, so the top row stays
        // transparent and the centre pixel is red.
        Bitmap fitted = BitmapDecoder.transform(wide, fit);
        assertEquals(0, Color.alpha(fitted.getPixel(5, 0)));
        assertEquals(Color.RED, fitted.getPixel(5, 5));

        Bitmap shared = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.icon", new BitmapDrawable(app.getResources(), shared));
        ImageRequest icon = new ImageRequest();
        icon.type = 3;
        icon.uri = "com.example.icon";
        // The application icon is wrapped in a BitmapDrawable over the shared bitmap; decoding
        // must return a bitmap without recycling that shared one.
        assertNotNull(BitmapDecoder.decodeByType(app, icon));
        assertFalse(shared.isRecycled());

        ImageLoader loader = ImageLoader.getInstance();
        loader.init(app, new LoaderConfig().setMemoryCache(true));
        File cover = new File(app.getCacheDir(), "cover.png");
        ImageRequest missing = new ImageRequest();
        missing.uri = cover.getAbsolutePath();
        missing.resId = R.drawable.edit_add;
        // The cover file does not exist yet, so the loader returns the placeholder from resId
        // instead of null.
        Bitmap placeholder = loader.loadBitmap(missing);
        assertNotNull(placeholder);
        try (FileOutputStream out = new FileOutputStream(cover)) {
            shared.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // After the file is written, loading a copy of the request gives a different bitmap, so
        // the placeholder was not memory-cached under the file's key.
        assertNotSame(placeholder, loader.loadBitmap(missing.copy()));

        ImageView view = new ImageView(app);
        ImageRequest failing = new ImageRequest();
        failing.uri = new File(app.getCacheDir(), "none.png").getAbsolutePath();
        failing.resId = R.drawable.edit_add;
        failing.errorResId = R.drawable.edit_delete;
        // With the placeholder off, the only drawable the view can receive is the error one.
        failing.showPlaceholder = false;
        final boolean[] done = { false };
        failing.listener = (imageView, bitmap) -> done[0] = true;
        loader.display(view, failing);
        // Polls for up to about two seconds (200 × 10 ms), idling the main looper each time so the
        // loader's posted result can run.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.edit_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lifoQueueGivesNewestFirst() throws Exception {
        LifoQueue<String> queue = new LifoQueue<>();
        queue.offer("old");
        queue.add("middle");
        queue.put("new");
        // offer, add and put all insert at the front, so take returns the newest element first.
        assertEquals("new", queue.take());
        assertEquals("middle", queue.take());
    }
}
