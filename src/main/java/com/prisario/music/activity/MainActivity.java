package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.prisario.ad.AdManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.activity.list.MainControlFragment;
import com.prisario.music.activity.list.MoreFragment;
import com.prisario.music.activity.list.MusicListFragment;
import com.prisario.music.activity.list.PlaylistsFragment;
import com.prisario.music.adapter.MusicPagerAdapter;
import com.prisario.music.model.loader.MusicLoader;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.DefaultSetProvider;
import com.prisario.music.widget.WidgetTaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.soufplayer.musicplayer.R;

/**
 * Launcher screen: a pager of the song list and the playlists, a side drawer with the More menu,
 * and a bottom row with the More button and the mini-player bar. Pushed screens (search, add
 * songs, playlist pages) replace the pager in one container through showFragment.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and survives recreation; onRestart resets it to
     * true.
     */
    private static boolean showAd = true;

    private DrawerLayout drawer;
    private ViewPager pager;
    private PagerTabStrip tabs;
    private View fragmentContainer;
    private View bottomRow;
    private TextView moreButton;

    /**
     * Whether the next return to this screen may show an interstitial ad.
     */
    public static void setShowAd(boolean show) {
        // Passing false skips the ad for one return only.
        showAd = show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exit leaves the process alive; reopening clears the flag, or desktop lyrics stay off.
        MyApplication.instance.isExiting = false;
        super.onCreate(savedInstanceState);
        final Context appContext = getApplicationContext();
        // Queued before any fragment load, so the serial executor syncs the library first.
        WidgetTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MusicLoader.LoadResult result = MusicLoader.load(appContext, false);
                // The service is refreshed only when the scan added or removed songs.
                if (result.added + result.removed > 0) {
                    MusicPlayService.refreshService(appContext);
                }
            }
        });
        // No action: the service only attaches to the player while screens are up.
        startService(new Intent(appContext, MusicPlayService.class));

        setContentView(R.layout.activity_main);
        drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        pager = (ViewPager) findViewById(R.id.main_pager);
        tabs = (PagerTabStrip) findViewById(R.id.main_tabs);
        fragmentContainer = findViewById(R.id.main_fragment_container);
        bottomRow = findViewById(R.id.main_bottom);
        moreButton = (TextView) findViewById(R.id.main_more);
        moreButton.setOnClickListener(this);

        FragmentManager manager = getSupportFragmentManager();
        // On recreation the fragment manager restores these, and adding them again would stack
        // duplicates.
        if (savedInstanceState == null) {
            manager.beginTransaction()
                    .replace(R.id.main_control, MainControlFragment.newInstance(0))
                    .replace(R.id.main_menu, new MoreFragment())
                    .commit();
        }
        List<BaseFragment> pages = new ArrayList<BaseFragment>();
        pages.add(MusicListFragment.newInstance(DefaultSetProvider.getDefaultSet(this)));
        pages.add(PlaylistsFragment.newInstance());
        List<String> titles = Arrays.asList(getString(R.string.tab_songs), getString(R.string.tab_playlists));
        pager.setAdapter(new MusicPagerAdapter(manager, pages, titles));

        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                Fragment menu = getSupportFragmentManager().findFragmentById(R.id.main_menu);
                // Also false while the menu fragment isn't attached yet.
                if (menu instanceof MoreFragment) {
                    ((MoreFragment) menu).startGiftAnimation();
                }
            }
        });
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only an empty back stack brings the pager back; a screen pushed without
                // addToBackStack keeps the container shown.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    pager.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.GONE);
                }
            }
        });
        updateSkin();
    }

    /**
     * Shows a pushed screen in place of the pager. It replaces the container's content, since
     * fragment roots are transparent and would show through each other.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // The drawer is closed first so it doesn't cover the pushed screen.
        drawer.closeDrawer(GravityCompat.START);
        pager.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_more) {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it pops any pushed screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shown only if an ad has already loaded; the check keeps this from waiting on a load.
        if (showAd && AdManager.getInstance().isAdLoaded()) {
            AdManager.getInstance().showInterstitial(this, false);
        }
        // Reset after every restart, so setShowAd(false) skips one return only.
        showAd = true;
    }

    /**
     * Also tints the tab strip and the bottom row; called by setContentView before the views are
     * bound, hence the null checks.
     */
    @Override
    public void updateSkin() {
        super.updateSkin();
        ThemeStyle skin = MyApplication.instance.skinConfig;
        if (tabs != null) {
            tabs.setTabIndicatorColor(skin.color);
            tabs.setTextColor(skin.getTitleColor());
            tabs.setBackgroundColor(skin.getTextColor());
        }
        if (bottomRow != null) {
            bottomRow.setBackgroundColor(skin.getTextColor());
            // moreButton is bound right after bottomRow, so it is set once bottomRow is.
            moreButton.setTextColor(skin.getTitleColor());
        }
    }
}
