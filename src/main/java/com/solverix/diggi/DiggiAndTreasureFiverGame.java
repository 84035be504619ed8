/*
 * Game entry point: stores the platform request handlers passed in and, when the framework calls
 * create(), opens a LoadingScreen through a fade transition.
 */
package com.solverix.diggi;

import com.solverix.diggi.Helpers.FullScreenRequestHandler;
import com.solverix.diggi.Helpers.VideoAdsRequest;
import com.solverix.diggi.Screens.DirectedGame;
import com.solverix.diggi.Screens.LoadingScreen;
import com.solverix.diggi.Screens.Transitions.ScreenTransitionFade;

public class DiggiAndTreasureFiverGame extends DirectedGame {

    public DiggiAndTreasureFiverGame(FullScreenRequestHandler myAdsHandler, VideoAdsRequest rewardedVideoAd, ShareLikeEmailGameRequests shareLikeEmailGameRequests, FirebaseRequests firebaseRequests, BranchRequests branchRequests) {
		// The five handlers go into fields that are not declared here, so they are inherited from
		// the superclass.
		super();
        this.rewardedVideoAd=rewardedVideoAd;
        this.shareLikeEmailGameRequests =shareLikeEmailGameRequests;
        this.firebaseRequests =firebaseRequests;
        this.branchRequests =branchRequests;
        this.myAdsHandler =myAdsHandler;
	}

	@Override
	public void create() {

        // The fade is built with 0.5 passed to init() and is used for this first screen change.
        ScreenTransitionFade fade = ScreenTransitionFade.init(0.5f);
        setScreen(new LoadingScreen(this), fade);

	}
}
