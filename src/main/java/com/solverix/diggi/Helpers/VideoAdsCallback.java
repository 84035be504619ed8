/*
 * Single-method callback, rewardUserForCompletedVideo, for the ad code to call.
 */
package com.solverix.diggi.Helpers;

public interface VideoAdsCallback {
	public void rewardUserForCompletedVideo();
}
