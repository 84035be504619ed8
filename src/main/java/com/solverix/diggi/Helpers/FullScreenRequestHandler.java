/*
 * Lets game code ask the platform layer to show or hide ads and to load and show an interstitial.
 */
package com.solverix.diggi.Helpers;

public interface FullScreenRequestHandler {
    public void showAds(boolean show);
    public void loadInterstital();
    public void showInterstital();
}
