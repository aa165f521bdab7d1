package com.welrora.almoazin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.welrora.almoazin.services.OngoingPrayerTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Map;

/**
 * Starts the app under Robolectric as the Android host would: launches MainActivity, starts the
 * service it asked for, and prints the alarms it scheduled and the next-prayer notification.
 * Run with: mvn -B -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        // Uses whatever preferences the run starts with; Host.flutter() is not called.
        Robolectric.setupActivity(MainActivity.class);
        for (Map.Entry<String, Long> alarm : Host.alarms().entrySet()) {
            // Dates print in the default time zone.
            System.out.println("alarm " + new Date(alarm.getValue()) + "  " + alarm.getKey());
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records the start request, so the service is built and started here by
        // hand.
        Service started = Robolectric.buildService(OngoingPrayerTimeService.class, service).create().startCommand(0, 1).get();
        String[] texts = Host.nextPrayerTexts(shadowOf(started).getLastForegroundNotification());
        System.out.println("next prayer: " + texts[0] + "  time left: " + texts[1]);
    }
}
