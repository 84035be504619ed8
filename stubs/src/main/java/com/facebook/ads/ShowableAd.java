// Part of the Audience Network stand-in (ad service, not rebuilt): the loaded state both ad kinds share. A load
// reports loaded on the main looper; showing a loaded ad uses it up and reports the show on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class ShowableAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    abstract void reportLoaded();

    abstract void reportShown();

    public void loadAd() {
        // A load always succeeds on the main looper and onError never fires, unlike the real
        // network fetch.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                reportLoaded();
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportShown();
            }
        });
        return true;
    }
}
