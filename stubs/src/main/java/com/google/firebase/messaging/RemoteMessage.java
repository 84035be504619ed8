// Stand-in for Firebase Cloud Messaging's RemoteMessage (messaging service, not rebuilt): a message's data.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    /**
     * No getter exposes this, unlike the real class's getData.
     */
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
