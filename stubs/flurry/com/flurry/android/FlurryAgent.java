package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves with these calls. It only
 * writes each session mark and event to the Android log; nothing leaves the device.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		log("session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		log("session end: " + context.getClass().getSimpleName());
	}

	/** The stand-in always logs, so the switch changes nothing. */
	public static void setLogEnabled(boolean enabled) {
	}

	public static void onEvent(String eventId) {
		log("event: " + eventId);
	}

	private static void log(String message) {
		Log.i(TAG, message);
	}
}
