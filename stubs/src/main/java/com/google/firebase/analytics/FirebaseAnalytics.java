// Stand-in for Firebase Analytics (analytics service, not rebuilt): logs each event with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    public static class Event {
        public static final String LEVEL_UP = "level_up";
    }

    public static class Param {
        public static final String LEVEL = "level";
        public static final String ITEM_ID = "item_id";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Only writes to logcat, while the real SDK batches and uploads events.
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
