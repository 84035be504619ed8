/*
 * Asks an implementation to show a video ad, passing the callback that receives the reward; the
 * implementation supplies the boolean result.
 */
package com.solverix.diggi.Helpers;

public interface VideoAdsRequest {
	public boolean showVideoAd(VideoAdsCallback videoAdsCallback);
}
