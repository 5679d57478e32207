package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.list.MainControlFragment;
import com.prisario.music.dialog.SkinMenuDialog;
import com.prisario.music.model.cover.AlbumArtLoader;
import com.prisario.music.model.skin.ColorSeekBar;
import com.prisario.music.model.skin.HueSeekBar;
import com.prisario.music.model.skin.SVSeekBar;
import com.prisario.music.model.skin.SkinInfo;
import com.prisario.music.model.skin.SkinManager;
import com.prisario.music.model.skin.ThemeStyle;
import com.lb.library.StreamUtils;
import com.lb.library.ToastUtils;
import com.lb.library.image.ImageLoader;
import com.lb.library.image.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import media.soufplayer.musicplayer.R;

/**
 * Theme screen: the Colour tab sets the colour theme from a hue and a brightness bar, the Picture
 * tab applies or deletes picture skins (built-ins from the assets, own pictures in files/skin) and
 * adds own pictures. Each tab has a preview mini player over the blurred skin cover.
 */
public class ActivityTheme extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ColorSeekBar.OnColorSeekBarChangeListener {

    /**
     * Matched only in onActivityResult, where it identifies the picture pick.
     */
    private static final int REQUEST_PICTURE = 31;

    private View titleLayout;
    private TextView colorTab;
    private TextView pictureTab;
    private View colorPage;
    private View colorPreview;
    private View picturePreview;
    private GridView grid;
    private ImageView cover;
    private HueSeekBar hueBar;
    private SVSeekBar svBar;
    private MainControlFragment colorPreviewFragment;
    private final SkinAdapter adapter = new SkinAdapter();
    /**
     * Remembers the open tab, so updateSkin shows the same one again.
     */
    private boolean pictureShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        titleLayout = findViewById(R.id.main_title_layout);
        setActionBarHeight(titleLayout);
        titleLayout.findViewById(R.id.music_back).setOnClickListener(this);
        colorTab = (TextView) findViewById(R.id.theme_tab_color);
        colorTab.setOnClickListener(this);
        pictureTab = (TextView) findViewById(R.id.theme_tab_picture);
        pictureTab.setOnClickListener(this);
        colorPage = findViewById(R.id.theme_color_page);
        colorPreview = findViewById(R.id.theme_color_preview);
        picturePreview = findViewById(R.id.theme_picture_preview);
        cover = (ImageView) findViewById(R.id.theme_cover);

        // One preview for each tab; only the Colour preview is kept, so it can be refreshed while
        // a bar is dragged.
        colorPreviewFragment = MainControlFragment.newInstance(1);
        getSupportFragmentManager().beginTransaction().add(R.id.theme_color_preview, colorPreviewFragment)
                .add(R.id.theme_picture_preview, MainControlFragment.newInstance(2)).commit();

        // The bars start at the colour theme's hue (5 degree steps, 360 wraps to 0) and brightness;
        // the listener comes after, so this sets nothing.
        hueBar = (HueSeekBar) findViewById(R.id.theme_hue_bar);
        svBar = (SVSeekBar) findViewById(R.id.theme_sv_bar);
        float[] hsv = new float[3];
        Color.colorToHSV(SkinManager.getThemeColor(this), hsv);
        // For example, a hue of 212 gives 42, and 358 rounds to 72 and wraps to 0.
        hueBar.setProgress(Math.round(hsv[0] / 5) % 72);
        // The brightness bar's colours depend on the hue, so the hue is set before its progress.
        svBar.setHue(hueBar.getHue());
        // Only the brightness (value) is restored; with a max of 100, a value of 0.5 gives 50.
        svBar.setProgress(Math.round(hsv[2] * svBar.getMax()));
        hueBar.setOnSeekBarChangeListener(this);
        svBar.setOnSeekBarChangeListener(this);

        grid = (GridView) findViewById(R.id.theme_picture_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // Mode 1 is the picture skin and 0 the colour theme, as set in addPicture and
        // onStopTrackingTouch.
        pictureShown = SkinManager.getSkinMode(this) == 1;
        // Runs once the views are bound; earlier calls stop at the null check.
        updateSkin();
    }

    /**
     * Also reached through MyApplication.refreshAll: title bar, tabs, cover and tiles follow the
     * new theme.
     */
    @Override
    public void updateSkin() {
        super.updateSkin();
        // titleLayout is null until onCreate has bound the views.
        if (titleLayout != null) {
            titleLayout.setBackgroundColor(MyApplication.instance.skinConfig.getTintColor());
            showTab(pictureShown);
            // Follows the skin in use, which may be a picture or the colour theme.
            AlbumArtLoader.showSkinCover(cover);
            // Rebuilds the tiles, so a picture added or deleted elsewhere shows up and the check
            // mark moves.
            adapter.reload();
        }
    }

    /**
     * Shows the page and preview of one tab and hides the other pair; the shown tab's title takes
     * the accent. Applies nothing.
     */
    private void showTab(boolean picture) {
        pictureShown = picture;
        colorPage.setVisibility(picture ? View.GONE : View.VISIBLE);
        colorPreview.setVisibility(picture ? View.GONE : View.VISIBLE);
        grid.setVisibility(picture ? View.VISIBLE : View.GONE);
        picturePreview.setVisibility(picture ? View.VISIBLE : View.GONE);
        ThemeStyle skin = MyApplication.instance.skinConfig;
        // The shown tab uses the theme colour and the other the subtitle colour.
        colorTab.setTextColor(picture ? skin.getSubtitleColor() : skin.color);
        pictureTab.setTextColor(picture ? skin.color : skin.getSubtitleColor());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.music_back:
            onBackPressed();
            break;
        case R.id.theme_tab_color:
            showTab(false);
            break;
        case R.id.theme_tab_picture:
            showTab(true);
            break;
        }
    }

    @Override
    public void onStartTrackingTouch(ColorSeekBar seekBar) {
    }

    /**
     * While the user drags, the colour is stored as the colour theme's and shown in the Colour
     * preview only; the hue bar first moves the brightness bar to its hue.
     */
    @Override
    public void onProgressChanged(ColorSeekBar seekBar, int progress, boolean fromUser) {
        // Ignores changes made in code, so only a drag writes a colour.
        if (!fromUser) {
            return;
        }
        if (seekBar == hueBar) {
            // The brightness bar's colour depends on the hue, so it gets the new hue before its
            // colour is read.
            svBar.setHue(hueBar.getHue());
        }
        // Only the colour is stored here; the skin mode doesn't change until the bar is released.
        SkinManager.setThemeColor(this, svBar.getColor());
        // Refreshes only the Colour preview; every other screen waits for the release.
        colorPreviewFragment.updateSkin();
    }

    /**
     * Releasing a bar switches the app to the colour theme.
     */
    @Override
    public void onStopTrackingTouch(ColorSeekBar seekBar) {
        // The mode is set before refreshAll, so every screen redraws with the colour theme.
        SkinManager.setSkinMode(this, 0);
        MyApplication.instance.refreshAll();
    }

    /**
     * A skin tile opens its menu (use, delete); the add tile asks for a picture.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is the add tile, which is always last.
        SkinInfo skin = adapter.getItem(position);
        if (skin != null) {
            SkinMenuDialog.newInstance(skin).show(getSupportFragmentManager(), null);
        } else {
            // The chosen picture comes back through onActivityResult under REQUEST_PICTURE.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            addPicture(data.getData());
        }
    }

    /**
     * Copies the picked picture to files/skin/skin_<millis>.jpg and applies it as the picture
     * skin; what can't be copied or isn't a picture is deleted with a toast.
     */
    private void addPicture(Uri uri) {
        File dir = new File(getFilesDir(), "skin");
        // The result of mkdirs is ignored; if the folder is missing, opening the output throws and
        // the file is dropped below.
        dir.mkdirs();
        // The millisecond name keeps names apart and sorts by age; the .jpg name is used whatever
        // the picture's real format is.
        File file = new File(dir, "skin_" + System.currentTimeMillis() + ".jpg");
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode checks the copy is a picture without loading pixels. outWidth is -1
        // after a failed decode and 0 if no decode ran, and the check below catches both.
        opts.inJustDecodeBounds = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            StreamUtils.copyStream(in, out, null, null);
            BitmapFactory.decodeFile(file.getPath(), opts);
        } catch (IOException e) {
            // outWidth stays 0, so the file is dropped below.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(in);
            // Both streams are closed whichever step failed.
            StreamUtils.closeQuietly(out);
        }
        if (opts.outWidth <= 0) {
            file.delete();
            ToastUtils.showToast(this, R.string.theme_add_failed);
            return;
        }
        // The skin is applied and the mode set before refreshAll, so the refresh sees both.
        SkinManager.applySkin(this, skin(1, file.getAbsolutePath()));
        SkinManager.setSkinMode(this, 1);
        MyApplication.instance.refreshAll();
    }

    /**
     * url and path hold the same value; url is compared for the check mark and path is loaded.
     */
    private static SkinInfo skin(int type, String url) {
        SkinInfo skin = new SkinInfo();
        skin.type = type;
        skin.url = url;
        skin.path = url;
        return skin;
    }

    /**
     * The picture tiles: built-ins by name, then own pictures oldest first, then the add tile (item
     * null).
     */
    private class SkinAdapter extends BaseAdapter {
        private final List<SkinInfo> skins = new ArrayList<SkinInfo>();
        /** url of the skin in use, null under the colour theme. */
        private String currentUrl;

        /**
         * Rebuilt from scratch on every updateSkin.
         */
        void reload() {
            skins.clear();
            try {
                // Asset names are sorted so built-ins keep a stable order; an IOException leaves
                // only the own pictures.
                String[] names = getAssets().list("skin");
                Arrays.sort(names);
                for (String name : names) {
                    skins.add(skin(0, "skin/" + name));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // null while files/skin doesn't exist yet, that is, before the first picture is added.
            File[] files = new File(getFilesDir(), "skin").listFiles();
            if (files != null) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // Oldest first, so a newly added picture shows just before the add tile.
                        return Long.compare(a.lastModified(), b.lastModified());
                    }
                });
                for (File file : files) {
                    skins.add(skin(1, file.getAbsolutePath()));
                }
            }
            // Under the colour theme no tile matches, so no check mark shows.
            currentUrl = SkinManager.getSkinMode(ActivityTheme.this) == 1 ? SkinManager.getSkinInfo(ActivityTheme.this).url : null;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One more than the skins, for the add tile.
            return skins.size() + 1;
        }

        @Override
        public SkinInfo getItem(int position) {
            return position < skins.size() ? skins.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; ids aren't stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_theme_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.theme_item_image);
            SkinInfo skin = getItem(position);
            // A recycled tile may have been the add tile, so both overlays are set on every call.
            convertView.findViewById(R.id.theme_item_add).setVisibility(skin == null ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.theme_item_check).setVisibility(
                    skin != null && skin.url.equals(currentUrl) ? View.VISIBLE : View.GONE);
            if (skin == null) {
                // The tag change makes a pending load of a recycled tile drop its result.
                image.setTag("");
                image.setImageDrawable(null);
            } else {
                ImageRequest request = new ImageRequest();
                // Built-ins (type 0) are read from the assets, own pictures (type 1) from files.
                request.scheme = skin.type == 0 ? "assets" : "file";
                request.type = 0;
                request.uri = skin.path;
                // At 120×200, RGB_565 takes 48,000 bytes against 96,000 for ARGB_8888; the
                // thumbnails need no alpha.
                request.width = 120;
                request.height = 200;
                request.config = Bitmap.Config.RGB_565;
                request.crop = true;
                ImageLoader.getInstance().display(image, request);
            }
            return convertView;
        }
    }
}
