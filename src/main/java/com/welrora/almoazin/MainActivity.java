package com.welrora.almoazin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.welrora.almoazin.g.FlutterPrefs;
import com.welrora.almoazin.g.LocaleHelper;
import com.welrora.almoazin.g.NotificationHelper;
import com.welrora.almoazin.g.PrefKeys;
import com.welrora.almoazin.manager.AzanManager;
import com.welrora.almoazin.services.OngoingPrayerTimeService;

/**
 * The start: applies the saved language, creates the notification channels, schedules the prayer
 * alarms and starts the next-prayer notification. The screens themselves are the Flutter side's.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        // Channels come first, since the foreground service started below posts on one of them.
        NotificationHelper.createNotificationChannels(this);
        AzanManager azanManager = AzanManager.getInstance(this);
        // initialize must precede scheduleAlarms: it is the only place the manager gets its
        // context.
        azanManager.initialize(this);
        azanManager.scheduleAlarms();
        // Defaults to on when the Flutter side never saved the switch.
        if (FlutterPrefs.getInstance().getBool(PrefKeys.ENABLE_NEXT_PRAYER_KEY, true)) {
            Intent myService = new Intent(this, OngoingPrayerTimeService.class);

            // From Android O a started service must be foreground and call startForeground soon
            // after.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                startForegroundService(myService);
            else
                startService(myService);
        }
    }
}
