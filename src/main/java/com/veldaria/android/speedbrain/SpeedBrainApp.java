/*
 * The Application object, created before any activity. onCreate initializes UIDevice and
 * KeychainWrapper with it, and it holds a single session cookie, which stays null until
 * setSessionCookie stores one.
 */
package com.veldaria.android.speedbrain;

import android.app.Application;

import fr.seldavia.android.iphone.KeychainWrapper;
import fr.seldavia.android.iphone.UIDevice;

import org.apache.http.cookie.Cookie;

public class SpeedBrainApp extends Application {
	
	private Cookie sessionCookie = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		UIDevice.init(this);
		KeychainWrapper.init(this);
	}
	
	public Cookie getSessionCookie() { return sessionCookie; }
	public void setSessionCookie(Cookie value) { sessionCookie = value; }
}
