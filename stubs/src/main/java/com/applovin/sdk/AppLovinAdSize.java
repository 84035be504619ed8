// Stand-in for the AppLovin SDK's ad sizes (ad service, not rebuilt).
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}
