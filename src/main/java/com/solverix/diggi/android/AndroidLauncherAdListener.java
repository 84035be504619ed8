/*
 * AdMob listener that holds the launcher it was created for. Its load and close callbacks take no
 * action.
 */
package com.solverix.diggi.android;

import com.google.android.gms.ads.AdListener;

class AndroidLauncherAdListener extends AdListener {

    final AndroidLauncher launcher;

    AndroidLauncherAdListener(AndroidLauncher instance) {
        launcher = instance;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
    }

}
