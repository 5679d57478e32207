/*
 * Shows the playing song's title and artist above a horizontal pager that holds one lyric page per
 * queued song, and keeps the pager and the player in step both ways. onDataChanged rebuilds the
 * page list from the play queue, in shuffle order while random mode is on, then scrolls to the
 * current song. onSongChanged scrolls to a new song, and swiping to a page asks MusicPlayService
 * to play that page's song. The nested adapter makes a PlayLrcFragment for each page and trims its
 * cache to five. While scrolling, pages are scaled vertically so the centred page is full height
 * and its neighbours are shorter.
 */
package com.prisario.music.activity.list;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.util.AppSettings;
import com.prisario.music.view.recycle.RecycleFragmentPagerAdapter;
import com.prisario.music.view.recycle.RecyclerViewPager;
import com.lb.library.TextViewUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import media.soufplayer.musicplayer.R;

public class PlayContentFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerViewPager viewPager;
    /**
     * Page order follows the shuffle order when shuffled is set, else the player list order; a
     * page index therefore is not a player list index.
     */
    private final ArrayList<Music> songs = new ArrayList<>();
    private TextView titleView;
    private TextView artistView;
    private PlayPagerAdapter pagerAdapter;
    /**
     * Records whether songs is in shuffle order; onPlayModeChanged compares it with the play mode
     * so the list is rebuilt only when random mode turns on or off.
     */
    private boolean shuffled;

    @Override
    public void onSongChanged(Music item) {
        titleView.setText(item.getTitle());
        artistView.setText(item.getArtist());
        if (songs != null) {
            viewPager.scrollToPosition(songs.indexOf(item));
        }
    }

    @Override
    public void onDataChanged() {
        songs.clear();
        ArrayList<Music> original = getPlayQueue().getSongs();
        if (shuffled) {
            // Shuffle indexes are positions in the player list, and any index at or past its size
            // is skipped: with 4 songs and indexes [2, 0, 5, 1, 3], the pages become songs 2, 0,
            // 1, 3.
            for (Integer index : getPlayQueue().getShuffleIndexes()) {
                if (index < original.size()) {
                    songs.add(original.get(index));
                }
            }
        } else {
            songs.addAll(original);
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (songs != null) {
            viewPager.scrollToPosition(songs.indexOf(getPlayQueue().getCurrentSong()));
        }
    }

    /**
     * Flips the stored lyric full-screen setting and asks the adapter to refresh its pages; each
     * PlayLrcFragment reads that setting when its view is created.
     */
    public void toggleLrcFullScreen() {
        AppSettings.getInstance().setLrcFullScreen(!AppSettings.getInstance().isLrcFullScreen());
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        ((MusicPlayActivity) activity).onLrcModeChanged(false);
    }

    @Override
    public void onPlayModeChanged() {
        boolean shuffledNow = getPlayQueue().getPlayMode().isRandomMode();
        if (shuffled != shuffledNow) {
            shuffled = shuffledNow;
            onDataChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_play_back:
                activity.onBackPressed();
                break;
            case R.id.music_play_extra:
                ((MusicPlayActivity) activity).showExtraPage();
                break;
        }
    }

    private class PlayPagerAdapter extends RecycleFragmentPagerAdapter {
        /**
         * Maps page position to fragment in order of first insertion; destroyPage trims it from
         * the front.
         */
        LinkedHashMap<Integer, PlayLrcFragment> pageCache = new LinkedHashMap<>();

        public PlayPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemCount() {
            return songs != null ? songs.size() : 0;
        }

        @Override
        public Fragment getPageFragment(int position, Fragment.SavedState fragmentState) {
            PlayLrcFragment fragment;
            if (pageCache.containsKey(position)) {
                fragment = pageCache.get(position);
            } else {
                fragment = new PlayLrcFragment();
            }
            if (fragmentState == null || fragment.getArguments() == null) {
                Bundle b = new Bundle();
                b.putSerializable("music", songs.get(position));
                fragment.setArguments(b);
            } else {
                if (!pageCache.containsKey(position)) {
                    fragment.setInitialSavedState(fragmentState);
                }
            }
            pageCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyPage(int position, Fragment fragment) {
            // Keep at most five cached page fragments, dropping the oldest first
            while (pageCache.size() > 5) {
                // In a LinkedHashMap, putting an existing key again keeps its place, so keys[0] is
                // the position inserted first, not the one shown least recently.
                Object[] keys = pageCache.keySet().toArray();
                pageCache.remove(keys[0]);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_content, null);
        titleView = (TextView) view.findViewById(R.id.music_play_title);
        artistView = (TextView) view.findViewById(R.id.music_play_artist);
        view.findViewById(R.id.music_play_back).setOnClickListener(this);
        view.findViewById(R.id.music_play_extra).setOnClickListener(this);
        View top = view.findViewById(R.id.main_title_layout);
        int color1 = 0xcc000000;
        int color2 = 0x00000000;
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color1, color2});
        TextViewUtil.setBackground(top, drawable);

        ((BaseActivity) activity).setActionBarHeight(top);
        viewPager = (RecyclerViewPager) view.findViewById(R.id.recycler_viewpager);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setTriggerOffset(0.15f);
        viewPager.setFlingFactor(0.25f);
        viewPager.setLayoutManager(mLayoutManager);
        pagerAdapter = new PlayPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setHasFixedSize(true);
        viewPager.setLongClickable(true);
        viewPager.setSinglePageFling(true);
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                // Shrink pages vertically (down to 90%) as they move away from the centre
                float maxShrink = 0.1f;
                int childCount = viewPager.getChildCount();
                // With no page laid out, as for an empty queue, there is nothing to scale.
                if (childCount == 0) {
                    return;
                }
                int width = viewPager.getChildAt(0).getWidth();
                // padding is the gap on each side of a centred page. For example, a 1080-wide
                // pager with 1080-wide pages gives padding 0.
                int padding = (viewPager.getWidth() - width) / 2;
                for (int j = 0; j < childCount; j++) {
                    View v = recyclerview.getChildAt(j);

                    // A page whose left edge is at or left of padding is moving out to the left,
                    // and rate is the fraction of its width past padding, capped at 1. With
                    // padding 0, left -540 gives rate 0.5 and scaleY 0.95, and left 0 keeps full
                    // height.
                    if (v.getLeft() <= padding) {
                        float rate = 0;
                        if (v.getLeft() >= padding - v.getWidth()) {
                            rate = (padding - v.getLeft()) * 1f / v.getWidth();
                        } else {
                            rate = 1f;
                        }
                        v.setScaleY(1 - rate * maxShrink);
                    } else {
                        // A page on the right grows toward full height as its left edge nears
                        // padding. With padding 0, left 540 of 1080 gives scale 0.5 and scaleY
                        // 0.95, and a left edge past width minus padding stays at 0.9.
                        float scale = 0f;
                        if (v.getLeft() <= recyclerview.getWidth() - padding) {
                            scale = (recyclerview.getWidth() - padding - v.getLeft()) * 1f / v.getWidth();
                        }
                        v.setScaleY(0.9f + scale * maxShrink);
                    }
                }

            }
        });

        // After each layout, the pages beside the centre are set to 0.9, the height onScrolled
        // gives a page fully off centre. With fewer than three children only child 1 is set;
        // otherwise children 0 and 2 are set.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                if (viewPager.getChildCount() < 3) {
                    if (viewPager.getChildAt(1) != null) {
                        viewPager.getChildAt(1).setScaleY(.9f);
                    }
                } else {
                    if (viewPager.getChildAt(0) != null) {
                        viewPager.getChildAt(0).setScaleY(.9f);
                    }
                    if (viewPager.getChildAt(2) != null) {
                        viewPager.getChildAt(2).setScaleY(.9f);
                    }
                }

            }
        });
        viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {

            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                int currentPos = getPlayQueue().getSongs().indexOf(songs.get(newPosition));
                MusicPlayService.playAt(activity, Math.max(0, currentPos));
            }
        });
        // Must be set before onDataChanged so the first page list uses the right order.
        shuffled = getPlayQueue().getPlayMode().isRandomMode();
        onDataChanged();
        return view;
    }
}
