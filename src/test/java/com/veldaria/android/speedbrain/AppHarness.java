package com.veldaria.android.speedbrain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import brainservice.BrainService;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veldaria.android.common.game.CommonGameEngine;
import com.veldaria.android.highscores.HighScoresManager;
import com.veldaria.android.percentile.PercentileManager;
import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.notification.NotificationCenter;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs each test on a fresh app: the brain service stand-in on loopback with brainservice.url
 * pointed at it, the app's singletons dropped, and the phone's device id set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected HttpServer service;
	protected Context context;

	@Before
	public void startApp() throws Exception {
		startService();
		for (Class<?> type : new Class<?>[] { ProfileProvider.class, HighScoresManager.class, PercentileManager.class,
				CommonGameEngine.class, NotificationCenter.class })
			forget(type);
		context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
	}

	/** Starts a new service stand-in, which knows nobody yet, and points the app at it. */
	protected void startService() throws Exception {
		service = BrainService.start(0);
		System.setProperty("brainservice.url", "http://127.0.0.1:" + service.getAddress().getPort());
	}

	/** Puts a server that answers every request with the given handler in the stand-in's place. */
	protected void serve(HttpHandler handler) throws Exception {
		service.stop(0);
		service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/", handler);
		service.start();
		System.setProperty("brainservice.url", "http://127.0.0.1:" + service.getAddress().getPort());
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	/** Drops a singleton, so that the next call makes it anew, as a restarted app would. */
	protected static void forget(Class<?> type) throws Exception {
		for (Field field : type.getDeclaredFields()) {
			if (field.getType() == type) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, null);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String nextScreen(Activity activity) {
		return next(activity).getComponent().getShortClassName();
	}

	/** Starts the activity that the given one asked for, with the intent it used. */
	protected static Activity follow(Activity from) {
		return open(shadowOf(from).getNextStartedActivity());
	}

	protected static Activity open(Intent next) {
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A later launch of the app: the login saved by the last one stays, the rest is new. */
	protected void restartApp() throws Exception {
		Preferences.setIsFirstLaunch(context, false);
		forget(ProfileProvider.class);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Signs a new user up through the provider, as the SignUp screen does. */
	protected ProfileProvider signUp(String name, String password) {
		ProfileProvider provider = ProfileProvider.defaultProfileProvider(context);
		provider.newProfileWithLogin_password_email(name, password, name + "@mail.example");
		provider.signUpNewUser();
		return provider;
	}
}
