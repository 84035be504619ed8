/*
 * Holds the game's saved settings and counters as public fields on one shared object, backed by a
 * libGDX Preferences store named diggi.prefs. Callers run load to copy stored values into the
 * fields, change the fields directly, then run save to write every field back and flush. The
 * instance is built when the class is first used, and that reads Gdx.app, so the application must
 * be running by then.
 */
package com.solverix.diggi.Helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GamePreferences{
	public static final GamePreferences instance = new GamePreferences();
	public boolean sound;
	public boolean music;
	public int numGameLaunches;
	public boolean isFiveStarRatingClicked, isStoryShown;
	public int numRemainingVideoAdsToday;
	public long lastVideoAdRewardDate;
	public float lastScrollY;
	public int numRemainingReferrals;
	public String branchIdentity;
	
	private Preferences prefs;
	
	private GamePreferences(){
		prefs = Gdx.app.getPreferences("diggi.prefs");
	}
	
	public void load(){
		sound = prefs.getBoolean("sound", true);
		music = prefs.getBoolean("music", true);
		numGameLaunches = prefs.getInteger("num_game_launches", 0);
		isFiveStarRatingClicked = prefs.getBoolean("is_five_star_clicked", false);
		isStoryShown = prefs.getBoolean("is_story_shown", false);
		// The Constants defaults apply only while the key has never been saved, so a fresh install
		// starts with the full video and referral allowances.
		numRemainingVideoAdsToday = prefs.getInteger("num_remaining_video", Constants.MAX_VIDEO_ADS_PER_DAY);
		numRemainingReferrals = prefs.getInteger("num_remaining_referrals", Constants.MAX_REFERRALS_PER_USER);
		lastVideoAdRewardDate = prefs.getLong("last_video_reward_date", 0);
		lastScrollY = prefs.getFloat("last_scroll_y", 0);
		branchIdentity = prefs.getString("branch_identity", "");
	}
	
	/**
	 * Writes every field, including any left unchanged, so calling save before load would
	 * overwrite stored values with the Java defaults.
	 */
	public void save(){		
		prefs.putBoolean("sound", sound);
		prefs.putBoolean("music", music);
		prefs.putInteger("num_game_launches", numGameLaunches);
		prefs.putBoolean("is_five_star_clicked", isFiveStarRatingClicked);
		prefs.putBoolean("is_story_shown", isStoryShown);
		prefs.putInteger("num_remaining_video", numRemainingVideoAdsToday);
		prefs.putInteger("num_remaining_referrals", numRemainingReferrals);
		prefs.putLong("last_video_reward_date", lastVideoAdRewardDate);
		prefs.putFloat("last_scroll_y", lastScrollY);
		prefs.putString("branch_identity", branchIdentity);
		// Without flush, the put calls above may stay in memory and not reach storage.
		prefs.flush();
	}
	
}
