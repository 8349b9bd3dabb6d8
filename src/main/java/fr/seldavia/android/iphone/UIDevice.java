/*
 * Gives shared access to the device identifier reported by TelephonyManager; init must be called
 * before currentDevice, which otherwise returns null.
 */
package fr.seldavia.android.iphone;

import android.content.Context;
import android.telephony.TelephonyManager;

public class UIDevice {

	private static UIDevice _instance = null;

	TelephonyManager telephonyManager = null;
	Context context = null;

	private UIDevice(Context pContext) {
		context = pContext;
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static void init(Context pContext) {
		_instance = new UIDevice(pContext);
	}

	public static UIDevice currentDevice() {
		if (_instance == null) {
			System.err.println("UIDevice must be init first !!");
		}
		return _instance;
	}

	public String uniqueIdentifier() {
		// Null when the context returned no telephony service.
		return telephonyManager == null ? null : telephonyManager.getDeviceId();
	}

}
