/*
 * Robolectric tests for ActivityTheme, reached the way a user would reach it. Before each test,
 * MainActivity is built, its skin menu entry is tapped, and the theme activity is built from the
 * intent that tap started. Tests drag on the hue bar, tap grid tiles and the SkinMenuDialog they
 * open, or answer the content picker through pick. They then check SkinManager's stored mode and
 * skin, app.skinConfig and the files in the skin folder. The last test calls ImageBlur and
 * ImageLoader directly.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lb.library.image.ImageLoader;
import com.lb.library.image.ImageRequest;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.blur.ImageBlur;
import com.prisario.music.dialog.SkinMenuDialog;
import com.prisario.music.model.skin.SkinInfo;
import com.prisario.music.model.skin.SkinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import media.soufplayer.musicplayer.R;

/** The Theme screen sets colour and picture themes, adds and deletes own pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

    private MyApplication app;
    private ActivityTheme theme;
    private GridView grid;

    @Before
    public void start() throws Exception {
        Host host = new Host();
        app = MyApplication.instance;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.settle();
        main.findViewById(R.id.menu_skin).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // visible() attaches the window so the grid lays out its children, which tapTile reads
        // with getChildAt.
        theme = Robolectric.buildActivity(ActivityTheme.class, intent).setup().visible().get();
        idle();
        grid = theme.findViewById(R.id.theme_picture_grid);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapTile(int position) {
        // The laid-out child at the position is passed as the clicked view.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** The open SkinMenuDialog's view. */
    private View skinMenu() {
        for (Fragment f : theme.getSupportFragmentManager().getFragments()) {
            if (f instanceof SkinMenuDialog) {
                return f.getView();
            }
        }
        throw new AssertionError("no skin menu");
    }

    /** Taps the add tile and answers the picker with the file; the tile count before. */
    private int pick(File picked) {
        theme.findViewById(R.id.theme_tab_picture).performClick();
        idle();
        int tiles = grid.getAdapter().getCount();
        tapTile(tiles - 1);
        ShadowActivity shadow = shadowOf(theme);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        return tiles;
    }

    private File png() throws Exception {
        File file = new File(theme.getCacheDir(), "own.png");
        // An opaque 40x60 bitmap is written as PNG at quality 100, so the file decodes as a
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File skinDir() {
        // Own pictures are copied into this folder, so its listing shows what was added or
        // removed.
        return new File(theme.getFilesDir(), "skin");
    }

    @Test
    public void colourBarSetsTheColourTheme() {
        int old = app.skinConfig.color;
        View hue = theme.findViewById(R.id.theme_hue_bar);
        long now = SystemClock.uptimeMillis();
        // A down and an up at x = 2, halfway down the bar, pick a colour near the bar's start. The
        // asserts only need it to differ from the old colour.
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, hue.getHeight() / 2f, 0));
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, hue.getHeight() / 2f, 0));

        // Mode 0 is the colour theme: the colour equals SkinManager's theme colour, and no
        // background picture remains.
        assertEquals(0, SkinManager.getSkinMode(app));
        assertEquals(SkinManager.getThemeColor(app), app.skinConfig.color);
        assertNotEquals(old, app.skinConfig.color);
        assertNull(app.skinConfig.background);
    }

    @Test
    public void builtInPictureIsApplied() {
        theme.findViewById(R.id.theme_tab_picture).performClick();
        idle();
        tapTile(1);
        View menu = skinMenu();
        // Tile 1 is a built-in picture, so its menu hides delete.
        assertEquals(View.GONE, menu.findViewById(R.id.skin_delete).getVisibility());
        menu.findViewById(R.id.skin_select).performClick();
        idle();

        assertEquals(1, SkinManager.getSkinMode(app));
        SkinInfo skin = SkinManager.getSkinInfo(app);
        assertEquals(0, skin.type);
        // Tile 1 maps to the asset skin/skin_2.png with type 0, and the check mark shows on that
        // tile.
        assertEquals("skin/skin_2.png", skin.url);
        assertTrue(app.skinConfig.background instanceof BitmapDrawable);
        assertEquals(SkinManager.getSkinColor(app), app.skinConfig.color);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.theme_item_check).getVisibility());
    }

    @Test
    public void ownPictureIsAddedAndApplied() throws Exception {
        int tiles = pick(png());

        File[] files = skinDir().listFiles();
        // Exactly one file is copied in. The skin becomes type 1 pointing at the copy's absolute
        // path, and the grid gains one tile.
        assertEquals(1, files.length);
        SkinInfo skin = SkinManager.getSkinInfo(app);
        assertEquals(1, skin.type);
        assertEquals(files[0].getAbsolutePath(), skin.url);
        assertEquals(tiles + 1, grid.getAdapter().getCount());
    }

    @Test
    public void currentOwnPictureIsDeleted() throws Exception {
        int tiles = pick(png());
        File file = skinDir().listFiles()[0];
        // After the add, index tiles - 1 holds the new picture, which is also the current skin.
        tapTile(tiles - 1);
        skinMenu().findViewById(R.id.skin_delete).performClick();
        idle();

        assertFalse(file.exists());
        assertEquals(tiles, grid.getAdapter().getCount());
        // Deleting the current own picture removes its file and its tile, and the skin falls back
        // to skin/skin_1.png.
        assertEquals("skin/skin_1.png", SkinManager.getSkinInfo(app).url);
    }

    @Test
    public void nonPictureIsRefusedAndAMissingFileFallsBack() throws Exception {
        File text = new File(theme.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A text file is refused with a toast, and nothing is copied into the skin folder.
        pick(text);
        assertEquals(theme.getString(R.string.theme_add_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, skinDir().listFiles().length);

        // The preferences are written directly to name a type 1 skin whose file does not exist.
        // Reading it back falls back to built-in type 0 with path skin/skin_1.png.
        app.getSharedPreferences("skin", Context.MODE_PRIVATE).edit().putInt("skin_type", 1)
                .putString("skin_url", new File(skinDir(), "gone.jpg").getPath()).commit();
        SkinInfo skin = SkinManager.getSkinInfo(app);
        assertEquals(0, skin.type);
        assertEquals("skin/skin_1.png", skin.path);
    }

    @Test
    public void blurKeepsItsSourceAndBuiltInsDecode() {
        Bitmap src = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLACK);
        // A black 20x20 bitmap with one white pixel in the middle shows whether the blur spreads
        // that pixel.
        src.setPixel(10, 10, Color.WHITE);
        Bitmap blurred = ImageBlur.blurBitmap(src, 4, false);
        // The blur returns a new bitmap of the same size and leaves the source pixel white. With
        // radius 4, the pixel two to the left of centre is no longer black, and the centre is no
        // longer pure white.
        assertNotSame(src, blurred);
        assertEquals(20, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        assertEquals(Color.WHITE, src.getPixel(10, 10));
        assertNotEquals(Color.BLACK, blurred.getPixel(8, 10));
        assertNotEquals(Color.WHITE, blurred.getPixel(10, 10));

        // A request with the "assets" scheme must decode the built-in skin.
        ImageRequest request = new ImageRequest();
        request.scheme = "assets";
        request.uri = "skin/skin_1.png";
        request.config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(request);
        assertNotNull(bitmap);
        // The 360x640 skin is fitted into the 128x128 request, so its centre holds the picture.
        assertEquals(0xff1a237e, bitmap.getPixel(64, 64));
    }
}
