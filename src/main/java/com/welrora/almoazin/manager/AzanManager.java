package com.welrora.almoazin.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welrora.almoazin.g.PrefKeys;
import com.welrora.almoazin.prayer.PrayerTimesHelper;
import com.welrora.almoazin.reciever.AppReciever;

/**
 * Schedules the broadcasts to AppReciever: one at each prayer time (indices 11 to 17) and one
 * fifteen minutes before each of 11 to 16.
 */
public class AzanManager {
    /**
     * 15 * 60 * 1000 = 900000 ms.
     */
    static final long BEFORE_PRAYER_MILLIS = 15 * 60 * 1000L;
    private static AzanManager instance;
    Context context;
    long[] times;

    /**
     * One manager per process; its context comes from initialize, not from here.
     */
    public static AzanManager getInstance(Context context) {
        if (instance == null) {
            instance = new AzanManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        // Holds the application context, so no activity is kept past its life.
        this.context = context.getApplicationContext();
    }

    /**
     * Each alarm replaces the one set before under its request code; a reminder whose time has
     * passed is left to a later call.
     */
    public void scheduleAlarms() {
        // Kept for cancelPendingAlarm, which picks the earliest of these same times.
        times = new PrayerTimesHelper().getTimes();
        for (int index = 11; index <= 17; index++) {
            long time = times[index - 11];
            setAlarm(time, alarmIntent(PrefKeys.PRAYER_INDEX_KEY, index, index));
            // Sunset (17) gets no reminder. Reminder request codes are index + 10, so 21 to 26,
            // apart from the prayer codes 11 to 17.
            if (index < 17 && time - BEFORE_PRAYER_MILLIS > System.currentTimeMillis())
                setAlarm(time - BEFORE_PRAYER_MILLIS, alarmIntent(PrefKeys.ALARM_BEFORE_PRAYER_KEY, index, index + 10));
        }
    }

    /**
     * Cancels the earliest prayer alarm that the last scheduleAlarms() set; the reminder before it
     * stays and schedules it again when it fires.
     */
    public void cancelPendingAlarm() {
        if (times == null) return;
        // Searches all seven slots, sunset included.
        int next = PrayerTimesHelper.earliest(times, times.length);
        // Request code next + 11 matches the prayer alarm set for that slot.
        alarmManager().cancel(alarmIntent(PrefKeys.PRAYER_INDEX_KEY, next + 11, next + 11));
    }

    PendingIntent alarmIntent(String key, int index, int requestCode) {
        Intent intent = new Intent(context, AppReciever.class).putExtra(key, index);
        // FLAG_UPDATE_CURRENT puts the new extra into an existing PendingIntent with this request
        // code.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    void setAlarm(long time, PendingIntent pendingIntent) {
        // Exact and allowed while idle, so the alarm fires on time even in Doze.
        alarmManager().setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    AlarmManager alarmManager() {
        // Throws a NullPointerException if initialize has not run.
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
