// Stand-in for Audience Network's AdError (ad service, not rebuilt).
package com.facebook.ads;

public class AdError {
}
