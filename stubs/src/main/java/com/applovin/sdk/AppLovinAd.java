// Stand-in for the AppLovin SDK's ad (ad service, not rebuilt): an ad handed to a load listener.
package com.applovin.sdk;

public class AppLovinAd {
}
