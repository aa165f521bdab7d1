package com.welrora.almoazin.prayer;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.welrora.almoazin.APP;
import com.welrora.almoazin.R;
import com.welrora.almoazin.f.Location;
import com.welrora.almoazin.g.FlutterPrefs;
import com.welrora.almoazin.g.LocationHelper;
import com.welrora.almoazin.g.PrefKeys;

import java.util.Date;

/**
 * Prayer times for the saved location, calculation method and adjustments. Times are indexed as
 * the alarms are: 11 Fajr, 12 sunrise, 13 Dhuhr, 14 Asr, 15 Maghrib, 16 Isha, 17 sunset.
 */
public class PrayerTimesHelper {
    static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * In slot order 0 to 5 (indices 11 to 16); sunset has no name, so getNextPrayer never picks
     * it.
     */
    static final int[] NAMES = {R.string.fajar, R.string.sunrize, R.string.zuhr, R.string.asr, R.string.maghrib, R.string.isha};

    /**
     * The coming time of each index 11 to 17, at slot index - 11; a time already past today is
     * taken from tomorrow.
     */
    public long[] getTimes() {
        long now = System.currentTimeMillis();
        long[] times = timesOn(new Date(now));
        long[] tomorrow = timesOn(new Date(now + DAY_MILLIS));
        // For example, at 10:00 a Fajr of 04:30 becomes tomorrow's, while an Asr of 15:30 stays
        // today's.
        for (int i = 0; i < times.length; i++) {
            // A time equal to now counts as passed.
            if (times[i] <= now) times[i] = tomorrow[i];
        }
        return times;
    }

    long[] timesOn(Date day) {
        FlutterPrefs prefs = FlutterPrefs.getInstance();
        Location location = LocationHelper.getSavedLocation();
        // The saved id is an ordinal into CalculationMethod.values(), EGYPTIAN by default; an id
        // out of range throws ArrayIndexOutOfBoundsException.
        int method = (int) prefs.getLong(PrefKeys.SELECTED_CALCULATION_METHOD_ID_KEY, CalculationMethod.EGYPTIAN.ordinal());
        CalculationParameters params = CalculationMethod.values()[method].getParameters();
        // Adjustments are whole minutes added to each time, 0 when unsaved.
        params.adjustments.fajr = (int) prefs.getLong(PrefKeys.ADJUST_FAJR_KEY, 0);
        params.adjustments.sunrise = (int) prefs.getLong(PrefKeys.ADJUST_SUNRISE_KEY, 0);
        params.adjustments.dhuhr = (int) prefs.getLong(PrefKeys.ADJUST_ZUHR_KEY, 0);
        params.adjustments.asr = (int) prefs.getLong(PrefKeys.ADJUST_ASR_KEY, 0);
        params.adjustments.maghrib = (int) prefs.getLong(PrefKeys.ADJUST_MAGHRIBE_KEY, 0);
        params.adjustments.isha = (int) prefs.getLong(PrefKeys.ADJUST_ISHA_KEY, 0);
        PrayerTimes times = new PrayerTimes(new Coordinates(location.getLatitude(), location.getLongitude()),
                DateComponents.from(day), params);
        // Maghrib with its saved adjustment taken back out: with an adjustment of 5, a Maghrib of
        // 18:05 gives 18:00.
        long sunset = times.maghrib.getTime() - params.adjustments.maghrib * 60000L;
        // Slot i holds index i + 11.
        return new long[]{times.fajr.getTime(), times.sunrise.getTime(), times.dhuhr.getTime(),
                times.asr.getTime(), times.maghrib.getTime(), times.isha.getTime(), sunset};
    }

    /**
     * The slot of the earliest of the first count times; of equal times, the first.
     */
    public static int earliest(long[] times, int count) {
        // A count of 0 or 1 returns slot 0; times must hold at least count entries.
        int next = 0;
        for (int i = 1; i < count; i++) {
            if (times[i] < times[next]) next = i;
        }
        return next;
    }

    /**
     * The earliest coming time of the six prayers, sunrise among them, with its name.
     */
    public NextPrayer getNextPrayer() {
        // Passed times are already rolled to tomorrow, so the earliest is the coming one.
        long[] times = getTimes();
        int next = earliest(times, NAMES.length);
        // Needs APP.onCreate to have run.
        return new NextPrayer(times[next], APP.getContext().getString(NAMES[next]));
    }
}
