package com.welrora.almoazin.prayer;

/**
 * The coming prayer: its name and its time as epoch milliseconds.
 */
public class NextPrayer {
    private final long time;
    private final String name;

    /**
     * Built only within the prayer package, as by getNextPrayer.
     */
    NextPrayer(long time, String name) {
        this.time = time;
        this.name = name;
    }

    public long getTimeMillis() {
        return time;
    }

    public String getNextPrayerName() {
        return name;
    }
}
