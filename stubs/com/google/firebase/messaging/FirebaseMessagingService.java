// Stand-in for Firebase Messaging's FirebaseMessagingService, which no registry here serves: a
// plain Service whose onMessageReceived does nothing; no push message ever arrives through it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
