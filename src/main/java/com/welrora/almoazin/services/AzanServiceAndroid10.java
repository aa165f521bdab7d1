/*
 * Plays the azan sound for one prayer while showing a notification that can stop it. A start
 * request carrying prayerName, azanMessage and azanIndex replaces any running AzanPlayer, plays
 * the chosen sound and shows the notification. A request whose action extra is "cancel" and the
 * player's completion callback both end in stopAzan; the notification's own PendingIntent sends
 * that cancel request. From Android O the notification with id 1 keeps the service in the
 * foreground; before O it is posted as an ordinary notification with the same id.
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
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welrora.almoazin.R;
import com.welrora.almoazin.g.NotificationHelper;
import com.welrora.almoazin.player.AzanPlayer;

public class AzanServiceAndroid10 extends Service {


    AzanPlayer azanPlayer;
    String azanMessage;
    String prayerName = "";
    /**
     * Index passed to AzanPlayer.play to pick the sound; it is 0 when the extra is absent, since
     * getInt then returns 0.
     */
    int azanIndex = 0;
    Notification notification;

    /**
     * Registered as the player's listener, so a finished azan stops the service and removes its
     * notification.
     */
    private void onAzanComplete() {
        stopAzan();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAzan();
    }

    /**
     * Shared stop path for the cancel action, for player completion and for onDestroy.
     */
    void stopAzan(){
        if (azanPlayer != null) azanPlayer.stop();
        // Before O the notification was only posted, not held by the foreground service, so it
        // does not go with the service and is cancelled here.
        NotificationHelper.cancelNotification(this, 1);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("myTag", "onStartCommand: ");
        // A restart under START_STICKY delivers a null intent, so a restarted service does nothing
        // until a new request arrives.
        if (intent != null && intent.getExtras() != null) {
            // prayerName is checked before action, so a request carrying both plays the azan and
            // ignores the cancel.
            if (intent.getExtras().containsKey("prayerName")) {
                prayerName = intent.getExtras().getString("prayerName");
                azanMessage = intent.getExtras().getString("azanMessage");
                azanIndex = intent.getExtras().getInt("azanIndex");
                Log.d("myTag", "onStartCommand: "+prayerName);
                // Each start request stops the earlier player and makes a new one.
                if (azanPlayer != null) azanPlayer.stop();
                azanPlayer = new AzanPlayer(this);
                azanPlayer.play(azanIndex);
                azanPlayer.setListener(this::onAzanComplete);
                showNotification(azanMessage);
            }
            else if (intent.getExtras().containsKey("action")){
                String action = intent.getExtras().getString("action");
                Log.d("myTag", "onStartCommand: "+action);
                if(action.equals("cancel")){
                    stopAzan();
                }
            }
        }

        return START_STICKY;
    }


    /**
     * Registers a channel with its sound set to null, so posting makes no sound of its own and
     * only the player is heard; calling it again with the same ID does not add a second channel.
     */
    String createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "azan_android10";
            // The unique ID for the NotificationChannel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelID = "azan_android_10";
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
        return "azan_android_10";
    }

    public void showNotification(String message) {
        Intent cancelIntent = new Intent(this, AzanServiceAndroid10.class);
        cancelIntent.putExtra("action", "cancel");
        // Request code 1 with FLAG_UPDATE_CURRENT keeps one cancel PendingIntent whose extras are
        // refreshed each time. It serves both a tap on the notification and the close button, and
        // it delivers the cancel action to this service's onStartCommand.
        PendingIntent stopService = PendingIntent.getService(this, 1,
                cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action cancelAction = new NotificationCompat.Action(R.drawable.ic_cancel_black_24dp,
                "اغلاق", stopService);

        // Stays empty before O, where channels do not exist and the builder has none to use.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel();
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo_noti)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(stopService)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setColor(ContextCompat.getColor(this, R.color.blueBtn))
                        .addAction(cancelAction)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message));
        notification = notificationBuilder.build();
        // Id 1 must match the id cancelled in stopAzan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (notification != null) startForeground(1, notification);
        }else {
            manager.notify(1, notification);
        }
    }
}
