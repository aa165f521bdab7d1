/*
 * Treats every incoming Firebase Cloud Messaging message as a signal to refresh prayer scheduling,
 * without reading the message content. Each message re-initializes AzanManager, reschedules the
 * alarms and, when the next-prayer setting is on (default true), starts OngoingPrayerTimeService,
 * as a foreground service from Android O on.
 */
package com.welrora.almoazin.reciever;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrora.almoazin.manager.AzanManager;
import com.welrora.almoazin.g.FlutterPrefs;
import com.welrora.almoazin.g.PrefKeys;
import com.welrora.almoazin.services.OngoingPrayerTimeService;

public class FCMessageReceiverService extends FirebaseMessagingService {


    AzanManager azanManager;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d("myTag", "onMessageReceived: ");
        azanManager = AzanManager.getInstance(this);
        // Follows the same order as AppReciever.onReceive, initializing before scheduling.
        azanManager.initialize(this);
        azanManager.scheduleAlarms();
        Log.d("myTag", "configureFlutterEngine: startNextPrayerNotification");
        if (FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_NEXT_PRAYER_KEY, true)) {
            Intent myService = new Intent(this, OngoingPrayerTimeService.class);

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                startForegroundService(myService);
            else
                startService(myService);
        }
    }
}
