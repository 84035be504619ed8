// Stand-in for Firebase Cloud Messaging's service (messaging service, not rebuilt): a bound-less Android service
// whose subclasses take messages in onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Never called here, while the real service delivers incoming messages through it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
