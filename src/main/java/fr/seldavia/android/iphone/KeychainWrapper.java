/*
 * Stores a login and a password as strings in a private SharedPreferences file, reached through
 * one shared instance. init must run with a Context before defaultKeychainWrapper is used, or that
 * call only prints a warning and returns null. Each setter and each reset opens an editor and
 * commits at once, so the next read sees the change.
 */
package fr.seldavia.android.iphone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class KeychainWrapper {

	public static final String USER_LOGIN = "USER_LOGIN";
	public static final String USER_PASSWORD = "USER_PASSWORD";
	public static final String KEYCHAIN_NAME = "KEYCHAIN_NAME";

	/**
	 * Replaced on every init call and null until the first one.
	 */
	private static KeychainWrapper _instance = null;

	Context context = null;
	SharedPreferences sharedPreferences = null;

	private KeychainWrapper(Context pContext) {
		context = pContext;
		// MODE_PRIVATE limits the file to this application; the file is named by the KEYCHAIN_NAME
		// string.
		sharedPreferences = context.getSharedPreferences(KEYCHAIN_NAME, Context.MODE_PRIVATE);
	}

	public static void init(Context pContext) {
		_instance = new KeychainWrapper(pContext);
	}

	public static KeychainWrapper defaultKeychainWrapper() {
		if (_instance == null) {
			System.err.println("KeychainWrapper must be init first !!");
		}
		return _instance;
	}

	public String login() {
		// Returns null when no login has been stored yet or after a reset removed it.
		return (sharedPreferences != null) ? sharedPreferences.getString(USER_LOGIN, null) : null;
	}

	public void setLogin(String login) {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(USER_LOGIN, login);
			editor.commit();
		}
	}

	public String password() {
		return sharedPreferences != null ? sharedPreferences.getString(USER_PASSWORD, null) : null;
	}

	public void setPassword(String password) {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(USER_PASSWORD, password);
			editor.commit();
		}
	}

	public void getAll() {
		if (sharedPreferences != null) {
			Map<String, ?> prefs = sharedPreferences.getAll();
			Iterator<String> keyIterator = prefs.keySet().iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				Object value = prefs.get(key);
			}
		}
	}

	public void reset() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}
	}

	public void reset(String key) {
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(key);
			editor.commit();
		}
	}

}
