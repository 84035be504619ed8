// Stand-in for the Facebook SDK's AppEventsLogger (analytics service, not rebuilt): logs each event with its
// parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp " + context.getPackageName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only writes to logcat, while the real logger queues events for upload.
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }
}
