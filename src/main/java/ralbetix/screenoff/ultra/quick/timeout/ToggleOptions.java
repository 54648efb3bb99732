package ralbetix.screenoff.ultra.quick.timeout;

// Checkbox ids with their preference keys and default values, index by index
class ToggleOptions {
    /**
     * All three arrays must keep the same length and order. Settings uses index 0 ("info") and 7
     * ("recent") by position.
     */
    public static final int[] toggleIds = new int[]{
            R.id.info, R.id.time, R.id.date, R.id.week, R.id.battery,
            R.id.show, R.id.cancel, R.id.recent
    };
    public static final String[] toggleKeys = new String[]{
            "info", "time", "date", "week", "battery", "show", "cancel", "recent"
    };
    public static final boolean[] toggleDefaults = new boolean[]{
            false, true, true, false, true, true, false, false
    };
}
