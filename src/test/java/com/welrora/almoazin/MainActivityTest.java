/*
 * Launches MainActivity and checks what its start leaves behind: all prayer alarms and reminders,
 * the four notification channels, and a start request for OngoingPrayerTimeService, which is made
 * only when the Flutter switch for the next-prayer notification is not off.
 */
package com.welrora.almoazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.welrora.almoazin.services.OngoingPrayerTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startMakesTheChannelsSchedulesTheAlarmsAndAsksForTheNextPrayerNotification() {
        // Committing nothing still rebinds FlutterPrefs to this test's application, so no key is
        // set and enableNextPrayer falls back to its default of true.
        Host.flutter().commit();
        Robolectric.setupActivity(MainActivity.class);

        Host.assertAlarmsScheduled();
        // The request is read from the application's queue of started services, so whichever start
        // call MainActivity picks for the SDK level, this checks that the service was asked for.
        assertEquals(OngoingPrayerTimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // These are the channel IDs that other tests see notifications posted on; each must exist
        // after start or the lookup returns null.
        for (String channel : new String[]{"almoazin_azan", "default_id", "salaty", "media_ch"})
            assertNotNull(channel, notificationManager.getNotificationChannel(channel));
    }

    @Test
    public void startWithTheNextPrayerNotificationOffStartsNoService() {
        // The key carries the "flutter." prefix under which the Flutter side's preferences are
        // stored; FlutterPrefs reads it as ENABLE_NEXT_PRAYER_KEY.
        Host.flutter().putBoolean("flutter.enableNextPrayer", false).commit();
        Robolectric.setupActivity(MainActivity.class);

        // Alarms are scheduled whatever the switch says; only the service start depends on it.
        Host.assertAlarmsScheduled();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
