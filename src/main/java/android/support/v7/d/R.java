package android.support.v7.d;

/**
 * Holds only constants. Values are fixed ids and must match the packaged resources.
 */
public final class R {

    /**
     * Int constants, one per named dimension entry.
     */
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099725;
        public static final int compat_button_inset_vertical_material = 2131099726;
        public static final int compat_button_padding_horizontal_material = 2131099727;
        public static final int compat_button_padding_vertical_material = 2131099728;
        public static final int compat_control_corner_material = 2131099729;
        public static final int fastscroll_default_thickness = 2131099772;
        public static final int fastscroll_margin = 2131099773;
        public static final int fastscroll_minimum_range = 2131099774;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099786;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099787;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099788;
        public static final int notification_action_icon_size = 2131099789;
        public static final int notification_action_text_size = 2131099790;
        public static final int notification_big_circle_margin = 2131099791;
        public static final int notification_content_margin_start = 2131099792;
        public static final int notification_large_icon_height = 2131099793;
        public static final int notification_large_icon_width = 2131099794;
        public static final int notification_main_column_padding_top = 2131099795;
        public static final int notification_media_narrow_margin = 2131099796;
        public static final int notification_right_icon_size = 2131099797;
        public static final int notification_right_side_padding_top = 2131099798;
        public static final int notification_small_icon_background_padding = 2131099799;
        public static final int notification_small_icon_size_as_large = 2131099800;
        public static final int notification_subtext_size = 2131099801;
        public static final int notification_top_pad = 2131099802;
        public static final int notification_top_pad_large_text = 2131099803;
    }

    /**
     * Each index constant is a position in the array with the same prefix. Change an array and its
     * indices together.
     */
    public static final class styleable {
        /**
         * Positions 0..2 in FontFamilyFont, which has three entries.
         */
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        /**
         * Positions 0..5 in FontFamily, which has six entries; fontProviderQuery is the last.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Positions follow the order of the RecyclerView array, not the names. That is why
         * android_orientation is 0 and descendantFocusability is 1. Valid positions run 0..10.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        /**
         * Each array is in ascending order, and entry i belongs to the constant whose value is i.
         * Reordering entries silently breaks those indices.
         */
        public static final int[] FontFamily = new int[]{2130903184, 2130903185, 2130903186, 2130903187, 2130903188, 2130903189};
        public static final int[] FontFamilyFont = new int[]{2130903182, 2130903190, 2130903191};
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903219, 2130903280, 2130903295, 2130903301};
    }
}
