package com.welrora.almoazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.welrora.almoazin.g.FlutterPrefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the Android host and the Flutter side do around the app in tests.
 */
public final class Host {

    /**
     * FlutterPrefs keeps its first instance for the whole run: it is rebound to this test's
     * application, where the returned editor writes (keys carry the "flutter." prefix).
     */
    public static SharedPreferences.Editor flutter() {
        try {
            Field instance = FlutterPrefs.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static; the next getInstance builds
            // against this test's application.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Fails the test if the field is renamed.
            throw new AssertionError(e);
        }
        // Nothing is written until the caller commits; an empty commit only resets the instance,
        // leaving every setting at its default.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit();
    }

    /**
     * The alarms scheduled, each as its extra and index ("prayerIndex 13") with its time.
     */
    public static Map<String, Long> alarms() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Map<String, Long> alarms = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Each alarm intent carries exactly one extra, so the first key is the one.
            String key = intent.getExtras().keySet().iterator().next();
            // The TreeMap sorts by key, so alarmBeforePrayer entries list before prayerIndex ones.
            alarms.put(key + " " + intent.getIntExtra(key, 0), alarm.triggerAtTime);
        }
        return alarms;
    }

    /**
     * One coming alarm for each of 11 to 17 (within a day, and the times' drift from one day to
     * the next), and one fifteen minutes before each of 11 to 16 unless that time has passed.
     */
    public static void assertAlarmsScheduled() {
        Map<String, Long> alarms = alarms();
        long now = System.currentTimeMillis();
        for (int index = 11; index <= 17; index++) {
            // A missing alarm fails here with a NullPointerException on unboxing.
            long time = alarms.get("prayerIndex " + index);
            // The minute below now covers a time that passes between scheduling and this check; 25
            // * 3600000 ms is 25 hours.
            assertTrue(time > now - 60000 && time < now + 25 * 3600000L);
            Long reminder = alarms.get("alarmBeforePrayer " + index);
            // A reminder is checked only while still ahead; otherwise it may be absent.
            if (index < 17 && time - 15 * 60000 > now) assertEquals(time - 15 * 60000, (long) reminder);
        }
    }

    /**
     * The texts of the next-prayer notification: the prayer's name and the time left.
     */
    public static String[] nextPrayerTexts(Notification notification) {
        // Inflates the RemoteViews to read the text views it holds.
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return new String[]{((TextView) view.findViewById(R.id.tv_nextPrayer)).getText().toString(),
                ((TextView) view.findViewById(R.id.tv_remineTime)).getText().toString()};
    }
}
