/*
 * Keeps a persistent notification showing the next prayer's name and the time remaining until it,
 * refreshed once a minute. onCreate and every start request build the notification through
 * showNotification, which reads the next prayer from PrayerTimesHelper and, from Android O,
 * attaches it to the foreground service with id 5. A start request also schedules updateTask on a
 * fresh Handler, first after one second and then every 60 seconds. Unless a request with the stop
 * extra has set stopRequested, both onDestroy and onTaskRemoved broadcast the restart action to
 * AppReciever.
 */
package com.welrora.almoazin.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.welrora.almoazin.MainActivity;
import com.welrora.almoazin.R;
import com.welrora.almoazin.prayer.NextPrayer;
import com.welrora.almoazin.prayer.PrayerTimesHelper;
import com.welrora.almoazin.g.NotificationHelper;
import com.welrora.almoazin.g.PrefKeys;
import com.welrora.almoazin.reciever.AppReciever;

public class OngoingPrayerTimeService extends Service {

    Notification notification;
    /**
     * Set only from the stop extra; while it is false, destruction or task removal broadcasts the
     * restart action.
     */
    boolean stopRequested = false;
    Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the same silent, default-importance channel on each call; the builder gets its ID
     * only from O on.
     */
    String createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "next_prayer_notification";
            // The unique ID for the NotificationChannel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelID = "next_prayer";
            NotificationChannel chan = new NotificationChannel(channelID,
                    name, importance);
            chan.enableLights(true);
            chan.setLightColor(Color.WHITE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            chan.setSound(null, null);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            return channelID;
        }
        return "next_prayer";
    }

    public void showNotification() {
        Log.d("myTag", "showOngongNotification: configureFlutterEngine");
        // Computed anew on each call, so each minute's refresh shows the current remaining time.
        NextPrayer nextPrayer = new PrayerTimesHelper().getNextPrayer();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // One RemoteViews serves as both the collapsed and the expanded layout.
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
                R.layout.onong_next_prayer);
        remoteViews.setTextViewText(R.id.tv_remineTime, NotificationHelper.formatRemainingTime(nextPrayer.getTimeMillis()));
        remoteViews.setTextViewText(R.id.tv_nextPrayer, nextPrayer.getNextPrayerName());

        // FLAG_CANCEL_CURRENT drops the previous PendingIntent, so each refresh gets a new one;
        // FLAG_IMMUTABLE keeps its target fixed.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel();
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // setOnlyAlertOnce keeps the minute-by-minute updates under the same id from alerting
        // again.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo_noti)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentIntent(pendingIntent)
                        .setContentTitle("المؤذن")
                        .setCustomContentView(remoteViews).setCustomBigContentView(remoteViews)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true);
        notification = notificationBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Calling startForeground again with the same id 5 updates the notification already
            // shown.
            if (notification != null) startForeground(5, notification);
        }else {
            manager.notify(5, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification is also shown from onCreate, so the service is in the foreground before
        // its first start command runs; a failure here is only logged.
        try {
            showNotification();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("mytag", "onDestroy: ");
        // updateTask is a field set when the object is constructed and never reassigned, so it is
        // not null here; the handler is null if no start request got as far as creating it.
        if (handler != null && updateTask != null) {
            handler.removeCallbacks(updateTask);
        }
        if (!stopRequested){
            Intent intent = new Intent(this, AppReciever.class);
            intent.setAction(PrefKeys.RESTART_FOREGROUND_ACTION);
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("myTag", "onStartCommand: configureFlutterEngine");
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("stop")) {
                Log.d("myTag", "onStartCommand: configureFlutterEngine stop");
                // The extra's boolean value, not its presence, decides whether the later restart
                // broadcast is suppressed.
                stopRequested = intent.getExtras().getBoolean("stop");
                stopSelf();
            }else {
                Log.d("myTag", "onStartCommand: configureFlutterEngine start");

            }
        }
        // A stop request skips the refresh, so no new loop starts on a service that is stopping.
        if (!stopRequested){
            try {
                showNotification();
                // Every start request creates a new Handler; the refresh pending on the previous
                // one is removed first, so one refresh loop runs and onDestroy cancels it.
                if (handler != null) handler.removeCallbacks(updateTask);
                handler = new Handler();
                handler.postDelayed(updateTask, 1000);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return START_STICKY;
    }

    // Refreshes the notification every minute while the handler is alive.
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            showNotification();
            if (handler != null && updateTask != null) {
                // The check passes once a start request has created the handler, so the loop ends
                // only through removeCallbacks in onDestroy or onTaskRemoved.
                handler.postDelayed(this, 60000);
            }
        }
    };


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("mytag", "onDestroy: ");
        if (handler != null && updateTask != null) {
            handler.removeCallbacks(updateTask);
        }
        if (!stopRequested){
            Intent intent = new Intent(this, AppReciever.class);
            intent.setAction(PrefKeys.RESTART_FOREGROUND_ACTION);
            sendBroadcast(intent);
        }
        super.onTaskRemoved(rootIntent);
    }
}
