/*
 * Sends an analytics event through FlurryAgent with the game name as a prefix, e.g. log("start")
 * sends "Speed Brain: start".
 */
package com.veldaria.android.speedbrain;

import com.flurry.android.FlurryAgent;

// ******************************************************************************************************************
// Flurry logs
public class CommonTracker {
	public static void log(String message_) {
		String messageWithAppName = Constants.GAME_NAME + ": "+ message_;
		if (Constants.FLURRY_API_KEY != null) {
			FlurryAgent.onEvent(messageWithAppName);
		}
	}		
}
