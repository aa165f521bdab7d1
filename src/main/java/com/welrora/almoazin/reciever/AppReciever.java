/*
 * Handles the app's scheduled alarm broadcasts. Every broadcast re-initializes AzanManager,
 * reschedules the alarms and may start the ongoing next-prayer service. A broadcast carrying a
 * prayer index (11 to 17) posts a 'now' notification. For prayers 11 and 13 to 16, when the call
 * is enabled, it also opens AzanActivity and starts AzanServiceAndroid10 through fireAzan. A
 * broadcast carrying an alarm-before-prayer index instead posts a 'soon' reminder notification.
 * onReceive stores the context and fills azanMessage, prayerName and shouldPlayAzan, which
 * showNotification and fireAzan then read, so both helpers depend on onReceive running first.
 */
package com.welrora.almoazin.reciever;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.welrora.almoazin.AzanActivity;
import com.welrora.almoazin.MainActivity;
import com.welrora.almoazin.R;
import com.welrora.almoazin.manager.AzanManager;
import com.welrora.almoazin.g.AppUtils;
import com.welrora.almoazin.g.FlutterPrefs;
import com.welrora.almoazin.g.NotificationHelper;
import com.welrora.almoazin.g.PrefKeys;
import com.welrora.almoazin.services.AzanServiceAndroid10;
import com.welrora.almoazin.services.OngoingPrayerTimeService;

public class AppReciever extends BroadcastReceiver {

    Context context;
    String azanMessage;
    String prayerName;

    AzanManager azanManager;

    /**
     * Starts true and is changed only for prayers that have their own enable setting. Sunrise and
     * sunset leave it untouched, and neither of them reaches fireAzan.
     */
    boolean shouldPlayAzan = true;


    /**
     * The activity and the service receive the same three extras. The prayer index is read again
     * from the broadcast extras, which onReceive has already checked for that key. NEW_TASK is
     * needed because a receiver context has no task of its own.
     */
    void fireAzan(Intent intent) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        Log.d("myTag", "fireAzan: onReceive " + currentapiVersion);
        context.startActivity(
                new Intent(context, AzanActivity.class).putExtra(
                        "prayerName",
                        prayerName
                ).putExtra(
                        "azanMessage",
                        azanMessage
                ).putExtra(
                        "azanIndex",
                        intent.getExtras().getInt(PrefKeys.PRAYER_INDEX_KEY)
                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

        );
        Intent azanServiceIntent = new Intent(context.getApplicationContext(), AzanServiceAndroid10.class).putExtra(
                "prayerName",
                prayerName
        ).putExtra(
                "azanMessage",
                azanMessage
        ).putExtra(
                "azanIndex",
                intent.getExtras().getInt(PrefKeys.PRAYER_INDEX_KEY)
        );
        // From Android O on, a start from the background must use startForegroundService, after
        // which the service has to call startForeground shortly.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.O)
            context.startForegroundService(azanServiceIntent);
        else
            context.startService(azanServiceIntent);
    }

    Intent createMainIntent() {
        return new Intent(context, MainActivity.class);
    }

    /**
     * From API 22 upward the dedicated notification drawable is used; Lollipop and earlier use the
     * full logo.
     */
    int getNotificationIcon() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.logo_noti;
        } else {
            return R.drawable.logo;
        }
    }

    /**
     * Every notification is posted with id 1, so each one replaces the one before. The pending
     * intent uses request code 0 with FLAG_CANCEL_CURRENT, so any earlier matching intent is
     * cancelled and rebuilt. Type 1 marks a before-prayer reminder; this method treats types 2 and
     * 3 the same.
     */
    public void showNotification(String azanMessage, Intent intentToLaunch, int type) {
        Log.d("myTag", "showNotification: ");
        int currentapiVersion = Build.VERSION.SDK_INT;
        PendingIntent pendingAzanIntent = PendingIntent.getActivity(context, 0, intentToLaunch, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelID = "default_id";
        // On Android O and later the sound comes from the channel. The reminder channel 'salaty'
        // is used only for type 1 with the before-azan alarm enabled (default true); everything
        // else goes to 'default_id'. Example: type 2 always gets 'default_id'.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
            NotificationHelper.createNotificationChannels(context);
            channelID = "salaty";
            if (type != 1 || (!FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_ALARM_BEFORE_AZAN_KEY, true)))
                channelID = "default_id";
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, channelID);
        builder.setContentTitle(
                context.getResources().getString(R.string.app_name)
        );

        builder.setContentText(azanMessage);
        builder.setContentIntent(pendingAzanIntent);
        builder.setSmallIcon(
                getNotificationIcon()
        );
        Log.d("mytag", "showNotification: channelId " + channelID);

        // before Android O the reminder sound is set on the notification itself
        if (type == 1)
            if (currentapiVersion <= Build.VERSION_CODES.N_MR1 && (FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_ALARM_BEFORE_AZAN_KEY, true)))
                builder.setSound(
                        Uri.parse(
                                "android.resource://" + context.getPackageName() + "/raw/beforeazan"
                        )
                );
        Log.d("myTag", "showNotification:  " + type + " " + azanMessage + " " + channelID + " " + FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_ALARM_BEFORE_AZAN_KEY, true));

        notificationManager.notify(1, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        this.context = context;
        Log.d("myTag", "onReceive: AppReciever");
        azanManager = AzanManager.getInstance(context);
        azanManager.initialize(context);

        // Alarms are rescheduled on every broadcast, before any extras are examined, so the next
        // alarm is set even when this broadcast carries nothing to show.
        azanManager.scheduleAlarms();
        // The restart action starts the service here, and the next-prayer setting below may start
        // it a second time.
        if (intent.getAction() != null)
            if (intent.getAction().equals(PrefKeys.RESTART_FOREGROUND_ACTION)) {
                Intent myService = new Intent(context, OngoingPrayerTimeService.class);

                if (currentapiVersion >= android.os.Build.VERSION_CODES.O)
                    context.startForegroundService(myService);
                else
                    context.startService(myService);
            }
        // Any failure while starting the service is swallowed, so the notifications and the azan
        // below still run.
        try {
            if (FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_NEXT_PRAYER_KEY, true)) {
                Intent myService = new Intent(context, OngoingPrayerTimeService.class);

                if (currentapiVersion >= android.os.Build.VERSION_CODES.O)
                    context.startForegroundService(myService);
                else
                    context.startService(myService);
            }
        }
        catch (Exception e)
        {

        }
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey(PrefKeys.PRAYER_INDEX_KEY)) {
                switch (intent.getExtras().getInt(PrefKeys.PRAYER_INDEX_KEY)) {

                    case 11:
                        azanMessage = context.getString(R.string.fajar_now);
                        prayerName = context.getString(R.string.fajar);
                        shouldPlayAzan = FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_FAJAR_KEY, true);
                        break;
                    case 12:
                        azanMessage = context.getString(R.string.sunrize_now);
                        prayerName = context.getString(R.string.sunrize);
                        break;
                    case 13:
                        azanMessage = context.getString(R.string.zuhr_now);
                        prayerName = context.getString(R.string.zuhr);
                        shouldPlayAzan = FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_ZUHR_KEY, true);
                        break;
                    case 14:
                        azanMessage = context.getString(R.string.asr_now);
                        prayerName = context.getString(R.string.asr);
                        // Only the Asr case cancels AzanManager's pending alarm before continuing.
                        azanManager.cancelPendingAlarm();
                        shouldPlayAzan = FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_ASR_KEY, true);

                        break;
                    case 15:
                        azanMessage = context.getString(R.string.maghrib_now);
                        prayerName = context.getString(R.string.maghrib);
                        shouldPlayAzan = FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_MAGHRIB_KEY, true);
                        break;
                    case 16:
                        azanMessage = context.getString(R.string.isha_now);
                        prayerName = context.getString(R.string.isha);
                        shouldPlayAzan = FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_ISHA_KEY, true);
                        break;
                    // Sunset sets only the message and leaves prayerName unset, since it never
                    // reaches fireAzan.
                    case 17:
                        azanMessage = context.getString(R.string.sunset_now);
                        break;
                }
                int index = intent.getExtras().getInt(PrefKeys.PRAYER_INDEX_KEY);
                // Sunrise (12) posts a type 3 notification only with the morning azkar setting on,
                // and sunset (17) only with the evening setting on. Every other index posts a type
                // 2 notification. Example: index 12 with morning azkar off posts nothing.
                if (index == 12 && FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_AM_AZKAR_KEY, true))
                    showNotification("" + azanMessage, createMainIntent(), 3);
                else if (index == 12 || index == 17) {
                    if (index == 17 && FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_PM_AZKAR_KEY, true))
                        showNotification("" + azanMessage, createMainIntent(), 3);
                } else
                    showNotification("" + azanMessage, createMainIntent(), 2);

                Log.d("myTag", "onReceive:  xx " + index + " " + FlutterPrefs.getInstanceFor(context).getBool(PrefKeys.ENABLE_AZAN_KEY, true));
                // The azan itself fires only for 11, 13, 14, 15 and 16, and only when the global
                // azan setting is on, the phone is not busy and the prayer's own setting allowed
                // it.
                if (index >= 11 && index <= 16 && index != 12)
                    if (FlutterPrefs.getInstanceFor(context).getBool(PrefKeys.ENABLE_AZAN_KEY, true) && !AppUtils.isPhoneBusy(context)) {
                        if (shouldPlayAzan)
                            fireAzan(intent);
                    }
            } else if (intent.getExtras().containsKey(PrefKeys.ALARM_BEFORE_PRAYER_KEY)) {
                switch (intent.getExtras().getInt(PrefKeys.ALARM_BEFORE_PRAYER_KEY)) {
                    case 11:
                        azanMessage = context.getString(R.string.fajar_soon);
                        break;
                    case 12:
                        azanMessage = context.getString(R.string.sunrize_soon);
                        break;
                    case 13:
                        azanMessage = context.getString(R.string.zuhr_soon);
                        break;
                    case 14:
                        azanMessage = context.getString(R.string.asr_soon);
                        break;
                    case 15:
                        azanMessage = context.getString(R.string.maghrib_soon);
                        break;
                    case 16:
                        azanMessage = context.getString(R.string.isha_soon);
                        break;
                }
                showNotification("" + azanMessage, createMainIntent(), 1);
            }
        }
    }
}
