/*
 * Holds app-wide compile-time values: a logging switch, the start-screen duration, app
 * identifiers, the analytics key, and the web addresses for profile sign-up, login, updates,
 * logout and score posting.
 */
package com.veldaria.android.speedbrain;

public class Constants {
	public final static boolean LOG_ENABLE = false;
	public final static int START_SCREEN_DURATION = 1500;
	
	/**
	 * CommonTracker puts this name, followed by ": ", in front of each event it logs.
	 */
	public final static String GAME_NAME	= "Speed Brain";
	public final static String GAME_REFER	= "sb_refer";
	public final static String VELDARIA_APPLICATION_ID = "sb_app_id";

	public final static String PERCENTILE_CSV_FILE_NAME = "speed_match_percentiles";
	
	public final static String FLURRY_API_KEY="YOUR_FLURRY_API_KEY";
	
	public final static String PROFILE_SIGNUP_URL = "https://www.braingames.example/account/sign_up_free";
	public final static String PROFILE_GET_URL = "https://www.braingames.example/account/login";
	public final static String PROFILE_RESET_PASSWORD_URL = "https://www.braingames.example/password_reset_requests/create";
	public final static String PROFILE_UPDATE_URL = "https://www.braingames.example/account/update";
	public final static String PROFILE_LOGOUT_URL = "https://www.braingames.example/account/logout";
	
	/**
	 * These templates carry "%@" tokens, one per value to insert; the category history template
	 * takes two.
	 */
	public final static String PROFILE_USER_PROFILE_URL = "https://www.braingames.example/users/%@/profile";
	public final static String PROFILE_USER_BPI_URL = "https://www.braingames.example/users/%@/brain_profile";
	public final static String PROFILE_USER_OVERALL_HISTORY_URL = "https://www.braingames.example/users/%@/overall_history";
	public final static String PROFILE_USER_CATEGORY_HISTORY_URL = "https://www.braingames.example/users/%@/brain_attribute_category_histories/%@";
	public final static String PROFILE_NEW_SCORE_URL = "https://www.braingames.example/games/speed-brain-android/game_results";
	
	public final static String PROFILE_USER_LOGIN = "speedbrain_profile_user";
	public final static String PROFILE_USER_PASSWORD = "speedbrain_profile_password";
	
	/**
	 * Semicolon-separated list of six entries: "overall", then the five categories in the same
	 * order as BPI's ids 1 to 5.
	 */
	public final static String PROFILE_SHOW_APPS = "overall;Speed;Memory;Attention;Flexibility;Problem Solving";
}
