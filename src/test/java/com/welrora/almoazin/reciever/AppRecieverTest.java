/*
 * Calls AppReciever.onReceive directly with the same intents AzanManager schedules and checks the
 * results. These are the notice posted under ID 1, the azan screen and service started with
 * matching extras, the alarms scheduled again, the earliest coming prayer alarm cancelled, and the
 * channel a reminder uses. It also checks what suppresses the azan or a notice, and that the
 * restart action and a push message both reschedule the alarms and start the next-prayer service.
 */
package com.welrora.almoazin.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.google.firebase.messaging.RemoteMessage;
import com.welrora.almoazin.AzanActivity;
import com.welrora.almoazin.Host;
import com.welrora.almoazin.R;
import com.welrora.almoazin.g.PrefKeys;
import com.welrora.almoazin.prayer.PrayerTimesHelper;
import com.welrora.almoazin.services.AzanServiceAndroid10;
import com.welrora.almoazin.services.OngoingPrayerTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppRecieverTest {
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Mirrors AzanManager.alarmIntent: an explicit intent to AppReciever with a single int extra,
     * keyed either as a prayer alarm or as a reminder before one.
     */
    void receive(String key, int index) {
        new AppReciever().onReceive(app, new Intent(app, AppReciever.class).putExtra(key, index));
    }

    /**
     * Returns null when nothing has been posted under ID 1, so a test can assert that no notice
     * went out.
     */
    String postedText() {
        Notification notification = shadowOf(notificationManager).getNotification(1);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void prayerAlarmPostsTheNoticeAndStartsTheAzan() {
        // With the next-prayer notification off, the started-service queue read below is expected
        // to hold the azan service.
        Host.flutter().putBoolean("flutter.enableNextPrayer", false).commit();
        // Index 13 is Dhuhr in the 11 to 17 scheme that PrayerTimesHelper and AzanManager share.
        receive(PrefKeys.PRAYER_INDEX_KEY, 13);

        // Handling a prayer alarm is expected to schedule the full set of alarms again.
        Host.assertAlarmsScheduled();
        assertEquals(app.getString(R.string.zuhr_now), postedText());
        Intent activity = shadowOf(app).getNextStartedActivity();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AzanActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals(AzanServiceAndroid10.class.getName(), service.getComponent().getClassName());
        // The screen and the service must get the same prayer name, message and alarm index, since
        // each shows or plays the azan on its own.
        for (Intent intent : new Intent[]{activity, service}) {
            assertEquals(app.getString(R.string.zuhr), intent.getStringExtra("prayerName"));
            assertEquals(app.getString(R.string.zuhr_now), intent.getStringExtra("azanMessage"));
            assertEquals(13, intent.getIntExtra("azanIndex", 0));
        }
    }

    @Test
    public void asrCancelsTheComingPrayerAlarmAndKeepsTheReminderBeforeIt() {
        Host.flutter().putBoolean("flutter.enableNextPrayer", false).commit();
        // Receiving the Asr alarm is expected to cancel the earliest prayer alarm that was just
        // scheduled.
        receive(PrefKeys.PRAYER_INDEX_KEY, 14);
        long[] times = new PrayerTimesHelper().getTimes();
        int next = 0;
        // Same rule as PrayerTimesHelper.earliest over all seven slots, sunset included: the first
        // of equal earliest times wins.
        for (int i = 1; i < times.length; i++) if (times[i] < times[next]) next = i;

        Map<String, Long> alarms = Host.alarms();
        // Seven prayer alarms minus the one cancelled leaves six.
        assertEquals(6, alarms.keySet().stream().filter(key -> key.startsWith("prayerIndex")).count());
        assertNull(alarms.get("prayerIndex " + (next + 11)));
        // Only slots 0 to 5 get a reminder, and only when it is still ahead. For example, if
        // Maghrib (slot 4) is the earliest and more than fifteen minutes away, prayerIndex 15 is
        // gone but alarmBeforePrayer 15 stays.
        if (next < 6 && times[next] - 15 * 60000 > System.currentTimeMillis())
            assertTrue(alarms.containsKey("alarmBeforePrayer " + (next + 11)));
    }

    @Test
    public void theAzanIsLeftOutWhenThePrayerIsOffOrDuringACall() {
        // With Dhuhr's azan switched off, the notice is still expected but the azan screen is not.
        Host.flutter().putBoolean("flutter.enableNextPrayer", false).putBoolean("flutter.EnableZuhr", false).commit();
        receive(PrefKeys.PRAYER_INDEX_KEY, 13);
        assertEquals(app.getString(R.string.zuhr_now), postedText());
        assertNull(shadowOf(app).getNextStartedActivity());

        Host.flutter().putBoolean("flutter.EnableZuhr", true).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        receive(PrefKeys.PRAYER_INDEX_KEY, 13);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void sunriseAndSunsetPostOnlyWhenTheirAzkarAreOn() {
        // Morning azkar on, evening azkar off: sunrise (12) is expected to post its notice, sunset
        // (17) to post nothing, and neither to start the azan screen.
        Host.flutter().putBoolean("flutter.enable_amAzkar", true).putBoolean("flutter.enable_pmAzkar", false).commit();
        receive(PrefKeys.PRAYER_INDEX_KEY, 12);
        assertEquals(app.getString(R.string.sunrize_now), postedText());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clears the sunrise notice from ID 1 so that a null here can only mean sunset posted
        // nothing.
        notificationManager.cancelAll();
        receive(PrefKeys.PRAYER_INDEX_KEY, 17);
        assertNull(postedText());
    }

    @Test
    public void reminderPostsTheSoonTextOnItsChannel() {
        Host.flutter().commit();
        // Index 14 under the reminder key is the reminder before Asr; with defaults, it goes out
        // on the "salaty" channel.
        receive(PrefKeys.ALARM_BEFORE_PRAYER_KEY, 14);
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals(app.getString(R.string.asr_soon), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("salaty", notification.getChannelId());

        // With this switch off, the reminder still posts, but on "default_id" instead.
        Host.flutter().putBoolean("flutter.enableAlarmBeforeAzan", false).commit();
        receive(PrefKeys.ALARM_BEFORE_PRAYER_KEY, 14);
        assertEquals("default_id", shadowOf(notificationManager).getNotification(1).getChannelId());
    }

    @Test
    public void restartActionAndPushMessageRescheduleAndStartTheNextPrayerNotification() {
        Host.flutter().putBoolean("flutter.enableNextPrayer", false).commit();
        // This intent carries only the action, with no component or index, and it starts the
        // next-prayer service even though the switch is off.
        new AppReciever().onReceive(app, new Intent(PrefKeys.RESTART_FOREGROUND_ACTION));
        Host.assertAlarmsScheduled();
        assertEquals(OngoingPrayerTimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Host.flutter().putBoolean("flutter.enableNextPrayer", true).commit();
        // Any alarms the service's creation may set are cleared on the next line, so the check
        // after the message proves that the message itself rescheduled them.
        FCMessageReceiverService service = Robolectric.setupService(FCMessageReceiverService.class);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
        // An empty push message is enough to trigger the rescheduling.
        service.onMessageReceived(new RemoteMessage());
        Host.assertAlarmsScheduled();
        assertEquals(OngoingPrayerTimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
