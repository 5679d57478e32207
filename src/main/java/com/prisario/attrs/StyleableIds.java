/*
 * Holds fixed tables of attribute ids grouped by view type, each paired with named index
 * constants, so a caller can look up one attribute's id by position. Each int[] array lists
 * attribute ids in a fixed order, and every constant named Array_attr gives the position of that
 * attribute within the array of the same prefix. The arrays have the shape of Android styleable
 * attribute sets: an array of ids, plus one index per attribute for reading the looked-up values.
 * Nothing here is computed; all values are constants.
 */
package com.prisario.attrs;

/**
 * Final outer holder with only a nested class, so callers write StyleableIds.Styleable.Name.
 */
public final class StyleableIds {
    /**
     * Constants are sorted by name, not by index, so the constants of one group don't appear in
     * array order.
     */
    public static final class Styleable {
        /**
         * Ids within each array are in ascending order, and the index constants depend on that
         * order: reordering an array without renumbering its constants would make every lookup
         * read the wrong attribute.
         */
        public static final int[] AdsAttrs = {2130771968, 2130771969, 2130771970};
        /**
         * AdsAttrs_adSize = 0 selects the first entry of AdsAttrs; adUnitId = 2 selects the third
         * and last, so every index must stay below the array length of 3.
         */
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * Seven entries, indexes 0 to 6, each used by exactly one AppWallIconView_ constant below.
         */
        public static final int[] AppWallIconView = {2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
                2130771976, 2130771977};
        /**
         * imageDrawable = 4 selects the fifth id in AppWallIconView, not the first, because
         * positions follow the array and the constants are sorted by name.
         */
        public static final int AppWallIconView_imageDrawable = 4;
        public static final int AppWallIconView_imageLength = 3;
        public static final int AppWallIconView_text = 6;
        public static final int AppWallIconView_textBackground = 5;
        public static final int AppWallIconView_textMargin = 1;
        public static final int AppWallIconView_textPadding = 2;
        public static final int AppWallIconView_textSize = 0;
        /**
         * Nine ids, indexes 0 to 8; each AppWallLayout_ constant below points at one of them.
         */
        public static final int[] AppWallLayout = {2130771978, 2130771979, 2130771980, 2130771981, 2130771982,
                2130771983, 2130771984, 2130771985, 2130771986};
        /**
         * animStyle = 7 is the eighth entry; itemLayout = 8 is the last of the nine.
         */
        public static final int AppWallLayout_animStyle = 7;
        public static final int AppWallLayout_defaultDetail = 5;
        public static final int AppWallLayout_defaultImage = 3;
        public static final int AppWallLayout_defaultText = 4;
        public static final int AppWallLayout_imageMode = 0;
        public static final int AppWallLayout_itemLayout = 8;
        public static final int AppWallLayout_switchEnabled = 1;
        public static final int AppWallLayout_switchInterval = 2;
        public static final int AppWallLayout_switchMode = 6;
        /**
         * The ci_ prefixed indexes below cover all seven positions, 0 to 6, with no gaps.
         */
        public static final int[] CircleIndicator = {2130771987, 2130771988, 2130771989, 2130771990, 2130771991,
                2130771992, 2130771993};
        public static final int CircleIndicator_ci_animator = 3;
        public static final int CircleIndicator_ci_animator_reverse = 4;
        public static final int CircleIndicator_ci_drawable = 5;
        public static final int CircleIndicator_ci_drawable_unselected = 6;
        public static final int CircleIndicator_ci_height = 1;
        public static final int CircleIndicator_ci_margin = 2;
        public static final int CircleIndicator_ci_width = 0;
        /**
         * Six ids; the ColorProgressBar_ constants use positions 0 to 5.
         */
        public static final int[] ColorProgressBar = {2130771994, 2130771995, 2130771996, 2130771997, 2130771998,
                2130771999};
        public static final int ColorProgressBar_backgroundProgressColor = 4;
        public static final int ColorProgressBar_isVertical = 5;
        public static final int ColorProgressBar_progress = 0;
        public static final int ColorProgressBar_progressColor = 1;
        public static final int ColorProgressBar_progressHeight = 2;
        public static final int ColorProgressBar_thumb = 3;
        /**
         * Three ids, indexed in reverse of name order: circleCrop is 2 and imageAspectRatioAdjust
         * is 0.
         */
        public static final int[] LoadingImageView = {2130772000, 2130772001, 2130772002};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**
         * Seven ids for the Lrc group; Lrc_isDeskView = 6 is the last.
         */
        public static final int[] Lrc = {2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008,
                2130772009};
        public static final int Lrc_currentTextColor = 3;
        public static final int Lrc_currentTextSize = 1;
        public static final int Lrc_dividerHeight = 4;
        public static final int Lrc_isDeskView = 6;
        public static final int Lrc_normalTextColor = 2;
        public static final int Lrc_normalTextSize = 0;
        public static final int Lrc_rows = 5;
        /**
         * Fourteen ids, the largest group together with SlidingMenu; PagerSlidingTabStrip_ indexes
         * run from 0 (indicatorColor) to 13 (tabTextSize).
         */
        public static final int[] PagerSlidingTabStrip = {2130772010, 2130772011, 2130772012, 2130772013, 2130772014,
                2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022,
                2130772023};
        public static final int PagerSlidingTabStrip_dividerColor = 2;
        public static final int PagerSlidingTabStrip_dividerPadding = 5;
        public static final int PagerSlidingTabStrip_indicatorColor = 0;
        public static final int PagerSlidingTabStrip_indicatorHeight = 3;
        public static final int PagerSlidingTabStrip_scrollOffset = 7;
        public static final int PagerSlidingTabStrip_shouldExpand = 9;
        public static final int PagerSlidingTabStrip_tabBackground = 8;
        public static final int PagerSlidingTabStrip_tabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_tabTextSelectedColor = 12;
        public static final int PagerSlidingTabStrip_tabTextSize = 13;
        public static final int PagerSlidingTabStrip_tabTextUnselectedColor = 11;
        public static final int PagerSlidingTabStrip_textAllCaps = 10;
        public static final int PagerSlidingTabStrip_underlineColor = 1;
        public static final int PagerSlidingTabStrip_underlineHeight = 4;
        /**
         * The first two entries are smaller than the rest and stand where the android_ prefixed
         * constants point (indexes 0 and 1); the other four continue the ascending run.
         */
        public static final int[] RecyclerView = {16842948, 16842993, 2130772024, 2130772025, 2130772026, 2130772027};
        /**
         * RecyclerViewPager is declared between the RecyclerView array and its constants only
         * because the sort is by name.
         */
        public static final int[] RecyclerViewPager = {2130772028, 2130772029, 2130772030};
        public static final int RecyclerViewPager_rvp_flingFactor = 1;
        public static final int RecyclerViewPager_rvp_singlePageFling = 2;
        public static final int RecyclerViewPager_rvp_triggerOffset = 0;
        /**
         * The RecyclerView_ constants index the RecyclerView array above, not RecyclerViewPager,
         * even though they appear after it.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        /**
         * Thirteen ids: the first, at index 0, belongs to the android_scaleType constant, and the
         * riv_ constants take indexes 1 to 12.
         */
        public static final int[] RoundedImageView = {16843037, 2130772031, 2130772032, 2130772033, 2130772034,
                2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042};
        /**
         * Index 0 is the only android_ prefixed position in this group.
         */
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 7;
        public static final int RoundedImageView_riv_border_width = 6;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_corner_radius_top_left = 2;
        public static final int RoundedImageView_riv_corner_radius_top_right = 3;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        /**
         * Seven ids; the seek-prefixed constants use positions 0 to 6.
         */
        public static final int[] SeekBar = {2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048,
                2130772049};
        public static final int SeekBar_seekDrawGraduation = 6;
        public static final int SeekBar_seekIsVertical = 5;
        public static final int SeekBar_seekMax = 0;
        public static final int SeekBar_seekProgress = 1;
        public static final int SeekBar_seekProgressDrawable = 3;
        public static final int SeekBar_seekProgressHeight = 4;
        public static final int SeekBar_seekThumb = 2;
        /**
         * Three ids for SignInButton, indexed 0 to 2.
         */
        public static final int[] SignInButton = {2130772050, 2130772051, 2130772052};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        /**
         * Fourteen ids; the SlidingMenu_ constants below cover every position from 0 to 13.
         */
        public static final int[] SlidingMenu = {2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058,
                2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066};
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        /**
         * A single id, so the only valid index is 0.
         */
        public static final int[] SquareLayout = {2130772067};
        /**
         * Must stay 0 because SquareLayout has one entry.
         */
        public static final int SquareLayout_aspectRatio = 0;
    }
}
