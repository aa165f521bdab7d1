/*
 * Registers the app's notification channels and builds the ongoing media-player notification,
 * whose buttons send commands to PlayerMediaService. The player notification is built once into
 * the static builder, and later calls only change its text and the play/pause button, so both
 * static fields are state shared across calls. On Android 8 and later the "media_ch" channel the
 * builder names must already exist, so createNotificationChannels has to run first.
 */
package com.welrora.almoazin.g;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.welrora.almoazin.R;
import com.welrora.almoazin.services.PlayerMediaService;

import java.util.Calendar;

public class NotificationHelper {

    /**
     * Holds the notification most recently built by showMediaPlayerNotification; it is public and
     * replaced on each call.
     */
    public static Notification currentNotification;
    /**
     * Created on the first showMediaPlayerNotification call and reused afterwards, so its title,
     * style and action order are fixed from then on.
     */
    public static NotificationCompat.Builder notificationBuilder ;

    public static void createNotificationChannels(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and below that the channel ids passed to builders are
        // ignored. Creating a channel again with an existing id does not change its sound or
        // importance on a device that already has it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Azan channel
            NotificationChannel azanChannel = new NotificationChannel("almoazin_azan", "azan_", NotificationManager.IMPORTANCE_DEFAULT);
            azanChannel.enableLights(true);
            azanChannel.setLightColor(Color.WHITE);
            azanChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(azanChannel);

            // Default channel
            NotificationChannel defChannel = new NotificationChannel("default_id", "default_channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(defChannel);


            // Before salaty
            NotificationChannel beforePrayerChannel = new NotificationChannel("salaty", "salaty_", NotificationManager.IMPORTANCE_DEFAULT);
            beforePrayerChannel.enableLights(true);
            beforePrayerChannel.setLightColor(Color.WHITE);
            beforePrayerChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            // The sound is the raw resource named beforeazan, addressed through an
            // android.resource URI built from the package name.
            beforePrayerChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/beforeazan"), attributes);

            notificationManager.createNotificationChannel(beforePrayerChannel);

            // Media player channel
            NotificationChannel mediaChannel = new NotificationChannel("media_ch", "quran_player_", NotificationManager.IMPORTANCE_HIGH);
            mediaChannel.enableLights(true);

            // A null sound keeps the channel silent, so reposting the notification on every track
            // change plays no alert.
            mediaChannel.setSound(null, null);
            mediaChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(mediaChannel);
        }
    }

    public static int getNotificationIcon() {
        // The test is strictly greater than LOLLIPOP, so API 22 and later get logo_noti, and API
        // 21 and below get logo.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.logo_noti;
        } else {
            return R.drawable.logo;
        }
    }

    /**
     * Works in whole minutes: the millisecond gap is truncated, then split into hours and minutes,
     * each padded to two digits. For example, 2 h 5 min 30 s ahead is 7,530,000 ms, which becomes
     * 125 minutes and gives "02:05"; 100 hours or more print with three digits.
     */
    public static String formatRemainingTime(long prayerTime) {
        long rem = prayerTime - Calendar.getInstance().getTimeInMillis();
        rem = rem / 1000 / 60;
        long remMins = rem % 60;
        long remHours =  rem / 60;
        String letterMin = remMins<10?"0":"";
        String letterHour = remHours<10?"0":"";
        return letterHour + remHours + ":"  +letterMin+ remMins;
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static Notification showMediaPlayerNotification(Context context ,String suraName,boolean isPlaying ){
        Intent intentNext;
        Intent intentPlay;
        Intent intentBack;
        Intent intentCancel;
        PendingIntent pendingIntentNext;
        PendingIntent pendingIntentBack;
        PendingIntent pendingIntentCancel;
        PendingIntent pendingIntentPlayPause;
        int playPauseIcon;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each intent carries its command in the "action" extra. PendingIntent matching ignores
        // extras, so the distinct request codes 1 to 4 below keep the four buttons from collapsing
        // into one, and FLAG_UPDATE_CURRENT refreshes the extras on an existing match.
        intentNext = new Intent(context,PlayerMediaService.class).putExtra("action","next");
        intentPlay = new Intent(context,PlayerMediaService.class).putExtra("action","play");
        intentBack = new Intent(context,PlayerMediaService.class).putExtra("action","previous");
        intentCancel = new Intent(context,PlayerMediaService.class).putExtra("action","cancel");

        pendingIntentNext = PendingIntent.getService(context,1,intentNext,PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntentPlayPause = PendingIntent.getService(context,2,intentPlay,PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntentBack = PendingIntent.getService(context,3,intentBack,PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntentCancel = PendingIntent.getService(context,4,intentCancel,PendingIntent.FLAG_UPDATE_CURRENT);
        playPauseIcon = R.drawable.baseline_pause_black_24;
        if (!isPlaying) {
            playPauseIcon = R.drawable.baseline_play_arrow_black_24;
        }
        NotificationCompat.Action actionNext = new NotificationCompat.Action(R.drawable.ic_skip_next_black_24dp, "previous", pendingIntentNext);
        NotificationCompat.Action actionPlayPause = new NotificationCompat.Action(playPauseIcon, "play", pendingIntentPlayPause);
        NotificationCompat.Action actionBackward = new NotificationCompat.Action(R.drawable.ic_skip_previous_black_24dp, "next", pendingIntentBack);

        NotificationCompat.Action actionCancel = new NotificationCompat.Action(R.drawable.ic_cancel_black_24dp, "next", pendingIntentCancel);

        // The first call adds the actions in the order previous, play/pause, next, cancel, which
        // fixes play/pause at index 1.
        if(notificationBuilder==null) {
            // Create the style
            final String CHANNEL_ID = "media_ch";
            androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
            Log.d("myTag", "showMediaPlayerNotification: build notifification");
            notificationBuilder =new NotificationCompat.Builder(context, CHANNEL_ID);
            notificationBuilder.setContentTitle("القران الكريم");
            notificationBuilder.setContentText("سورة " + suraName);

            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setSmallIcon(getNotificationIcon());
            notificationBuilder.setOngoing(true);
            notificationBuilder.setStyle(style);
            notificationBuilder.addAction(actionBackward);

            notificationBuilder.addAction(actionPlayPause);
            notificationBuilder.addAction(actionNext);

            notificationBuilder.addAction(actionCancel);
            currentNotification = notificationBuilder.build();
        }else {
            // Later calls refresh only the text, and the builder's stored actions still carry the
            // first icon. Index 1 of the built notification is therefore overwritten with the
            // current play or pause icon; the actions array is available only from API 19.
            notificationBuilder.setContentText("سورة " + suraName);
            currentNotification = notificationBuilder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Log.d("myTag", "showMediaPlayerNotification: +19 api");
                currentNotification.actions[1] = new Notification.Action(playPauseIcon,"play",pendingIntentPlayPause);

            }
        }
        Log.d("myTag", "showMediaPlayerNotification: ");
        // The fixed id 100 makes every call replace the same notification instead of stacking new
        // ones.
        notificationManager.notify(100,currentNotification);
        // Below API 26 the caller gets null, even though the notification was already posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return currentNotification;
        }else {
            return null;
        }
    }
}
