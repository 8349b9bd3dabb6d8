/*
 * Static accessors over one private SharedPreferences file named SETTINGS_NAME. Each getter opens
 * the file through settings() and returns the stored value or a default. Sound, shake and first
 * launch default to true, and the last high-score name defaults to null. Each setter writes one
 * key and commits it at once. Any Context works, because every call reopens the same named file.
 */
package com.veldaria.android.speedbrain;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences 
{
	public static final String SETTINGS_NAME = "SpeedBrainSettings";
		
	public final static String KEY_SOUND_ON = "soundOn";
	public final static String KEY_SHAKE_ON = "shakeOn";
	public final static String KEY_IS_FIRST_LAUNCH = "isFirstLaunch";
	public final static String KEY_LAST_HIGHSCORE_NAME = "speedbrain_last_highscore_name_preference";
	
	public static SharedPreferences settings(Context pContext)
	{
		SharedPreferences vResult = pContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		return vResult;
	}
	
	
	public static boolean getSoundOn(Context pContext)
	{
		SharedPreferences vSettings = settings(pContext);
		// Defaults to true, so sound stays on for a fresh install until setSoundOn(false) is
		// stored.
		boolean vResult = vSettings.getBoolean(KEY_SOUND_ON, true);
		return vResult;
	}
	
	
	public static void setSoundOn(Context pContext,  boolean pValue)
	{
		SharedPreferences vSettings = settings(pContext);
		SharedPreferences.Editor vSettingsEditor = vSettings.edit();
		vSettingsEditor.putBoolean(KEY_SOUND_ON, pValue);
		// commit writes the change to storage before it returns.
		vSettingsEditor.commit();
	}
	
	
	public static boolean getShakeOn(Context pContext)
	{
		SharedPreferences vSettings = settings(pContext);
		boolean vResult = vSettings.getBoolean(KEY_SHAKE_ON, true);
		return vResult;
	}
	
	
	public static void setShakeOn(Context pContext,  boolean pValue)
	{
		SharedPreferences vSettings = settings(pContext);
		SharedPreferences.Editor vSettingsEditor = vSettings.edit();
		vSettingsEditor.putBoolean(KEY_SHAKE_ON, pValue);
		vSettingsEditor.commit();
	}
	
	
	public static boolean isFirstLaunch(Context pContext)
	{
		SharedPreferences vSettings = settings(pContext);
		// A missing key reads as true, so a new install reports a first launch until
		// setIsFirstLaunch(false) is committed.
		boolean vResult = vSettings.getBoolean(KEY_IS_FIRST_LAUNCH, true);
		return vResult;
	}
	
	public static void setIsFirstLaunch(Context pContext, boolean pValue )
	{
		SharedPreferences vSettings = settings(pContext);
		SharedPreferences.Editor vSettingsEditor = vSettings.edit();
		vSettingsEditor.putBoolean(KEY_IS_FIRST_LAUNCH, pValue);
		vSettingsEditor.commit();
	}

	
	public static String lastHighscoreName(Context pContext)
	{
		SharedPreferences vSettings = settings(pContext);
		// Null until setLastHighscoreName has stored a name.
		String vResult = vSettings.getString(KEY_LAST_HIGHSCORE_NAME, null);
		return vResult;
	}
	

	public static void setLastHighscoreName(Context pContext, String pName)
	{
		SharedPreferences vSettings = settings(pContext);
		SharedPreferences.Editor vSettingsEditor = vSettings.edit();
		vSettingsEditor.putString(KEY_LAST_HIGHSCORE_NAME, pName);
		vSettingsEditor.commit();
	}

}
