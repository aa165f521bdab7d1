/*
 * Checks PrayerTimesHelper against its own earlier results rather than fixed clock times: the
 * order of the day's times, how the saved coordinates, per-prayer adjustments and calculation
 * method shift them, and that getNextPrayer picks the earliest coming prayer with its name.
 */
package com.welrora.almoazin.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrora.almoazin.Host;
import com.welrora.almoazin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesHelperTest {
    static final Date DAY = new Date(1773964800000L); // 2026-03-20
    static final long MINUTE = 60000;
    // adhan's times carry the milliseconds of the moment they are computed at
    static final double MILLIS = 1000;

    @Test
    public void locationMethodAndAdjustmentsChangeTheTimesTheyShould() {
        // With no keys set, the default method, zero adjustments and whatever location
        // LocationHelper gives without saved coordinates apply.
        Host.flutter().commit();
        long[] cairo = new PrayerTimesHelper().timesOn(DAY);
        // Slots 0 to 4 must rise in order: Fajr, sunrise, Dhuhr, Asr, Maghrib.
        for (int i = 1; i < 5; i++) assertTrue(cairo[i - 1] < cairo[i]);
        // Sunset is Maghrib minus the Maghrib adjustment; with the adjustment at zero, the two
        // slots are equal.
        assertEquals(cairo[4], cairo[6]);

        Host.flutter().putString("flutter.selectedLat", "21.4225").putString("flutter.selectedLng", "39.8262").commit();
        long[] makkah = new PrayerTimesHelper().timesOn(DAY);
        // Every slot, sunset included, must come more than twenty minutes earlier at the newly
        // saved coordinates than at the default location on the same day.
        for (int i = 0; i < 7; i++) assertTrue(makkah[i] < cairo[i] - 20 * MINUTE);

        // These keys add to the coordinates saved above, because Host.flutter() resets
        // FlutterPrefs but keeps the same preferences file.
        Host.flutter().putLong("flutter.adjust_fajr", -3).putLong("flutter.adjust_maghribe", 5).commit();
        long[] adjusted = new PrayerTimesHelper().timesOn(DAY);
        long[] expected = makkah.clone();
        expected[0] -= 3 * MINUTE;
        expected[4] += 5 * MINUTE;
        // Only Fajr and Maghrib move; sunset stays put because timesOn takes the Maghrib
        // adjustment back off. For example, Maghrib moved 5 minutes later gives sunset = (Maghrib
        // + 300000) - 5 * 60000 = the unadjusted Maghrib.
        for (int i = 0; i < 7; i++) assertEquals(expected[i], adjusted[i], MILLIS);

        Host.flutter().putLong("flutter.selectedCalculationMethodId", 3).commit();
        long[] ummAlQura = new PrayerTimesHelper().timesOn(DAY);
        // The method with ID 3 is CalculationMethod.values()[3]. The +5 Maghrib adjustment is
        // still saved, so slot 4 minus five minutes is the unadjusted Maghrib, and this method is
        // expected to put Isha a fixed 90 minutes after it.
        assertEquals(ummAlQura[4] - 5 * MINUTE + 90 * MINUTE, ummAlQura[5], MILLIS);
    }

    @Test
    public void nextPrayerIsTheEarliestComingOne() {
        // Starts from the defaults, so the times depend only on the current moment.
        Host.flutter().commit();
        long now = System.currentTimeMillis();
        // getTimes and getNextPrayer each compute their own times, a few milliseconds apart, so
        // the comparisons below allow a difference of MILLIS.
        long[] times = new PrayerTimesHelper().getTimes();
        NextPrayer next = new PrayerTimesHelper().getNextPrayer();

        // The same name resources, in the same slot order, as PrayerTimesHelper.NAMES, so a
        // matched name gives back the slot it came from.
        int[] names = {R.string.fajar, R.string.sunrize, R.string.zuhr, R.string.asr, R.string.maghrib, R.string.isha};
        int found = -1;
        for (int i = 0; i < 6; i++) {
            // A time that has already passed today is replaced by tomorrow's. Tomorrow's time can
            // come slightly later in the day than today's, so the upper bound is 25 hours, not 24.
            assertTrue(times[i] > now && times[i] < now + 25 * 60 * MINUTE);
            // No prayer may come before the chosen one, so the chosen time is the earliest of the
            // six.
            assertTrue(times[i] >= next.getTimeMillis() - MILLIS);
            if (RuntimeEnvironment.getApplication().getString(names[i]).equals(next.getNextPrayerName())) found = i;
        }
        assertEquals(times[found], next.getTimeMillis(), MILLIS);
    }
}
