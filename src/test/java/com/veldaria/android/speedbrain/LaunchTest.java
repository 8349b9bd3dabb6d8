/*
 * Covers start-up through Main's splash: the first launch, sign-in from a saved login, and
 * failures that end in an error dialog with a quit button. splashTo polls the main looper in 50 ms
 * steps. It returns the short class name of the screen Main started, or null as soon as the
 * connection-error dialog appears. launchQuitsOnError builds on it to check the quit path.
 * restartApp and service.stop or startService set the stage between launches, so the order of
 * calls in each test decides which branch Main takes.
 */
package com.veldaria.android.speedbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.iphone.KeychainWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class LaunchTest extends AppHarness {

	/** Waits out the splash thread; gives the screen it opened, or null. */
	private String splashTo(Main main) throws InterruptedException {
		// The wait is up to 100 rounds of 50 ms, about five seconds. It uses real sleeps because
		// the splash runs on its own thread and posts back to the main looper.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null)
				return next.getComponent().getShortClassName();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only the connection-error message ends the wait early; any other dialog keeps the
			// loop going.
			if (dialog != null && context.getString(R.string.profile_dialog_connection_error).equals(shadowOf(dialog).getMessage()))
				return null;
		}
		throw new AssertionError("the splash went nowhere");
	}

	@Test
	public void firstLaunchOpensDidYouKnowOnce() throws Exception {
		Main main = start(Main.class);
		// The first launch goes to DidYouKnow and finishes Main; the second goes straight to
		// SignUp, so DidYouKnow is shown only once.
		assertEquals(".DidYouKnow", splashTo(main));
		assertTrue(main.isFinishing());
		assertEquals(".SignUp", splashTo(start(Main.class)));
	}

	@Test
	public void savedLoginSignsInToTheMainMenu() throws Exception {
		signUp("ada", "secret");
		// The app is restarted between sign-up and launch, so Main signs in from the saved login
		// alone.
		restartApp();
		assertEquals(".Veldaria", splashTo(start(Main.class)));
		assertTrue(ProfileProvider.defaultProfileProvider(context).getActiveProfile().isProfileConnected());
	}

	/** Launches, waits for Main's error dialog and quits with its button; gives the first dialog's message. */
	private String launchQuitsOnError() throws InterruptedException {
		// The dialog records are cleared so that getShownDialogs().get(0) below is the first
		// dialog of this launch only.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		Main main = start(Main.class);
		// splashTo returns null only on the connection-error dialog, so this also shows that no
		// screen was started.
		assertNull(splashTo(main));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		// Quitting on an error leaves the saved login in the keychain.
		assertEquals("ada", KeychainWrapper.defaultKeychainWrapper().login());
		// The first dialog shown can differ from the latest one: after a refused login, the
		// service's own message comes first and Main's connection error comes after it.
		return shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage().toString();
	}

	@Test
	public void failedSignInShowsAnErrorWithQuit() throws Exception {
		signUp("ada", "secret");
		restartApp();
		// With the service down, Main's connection error is the first dialog shown.
		service.stop(0);
		assertEquals(context.getString(R.string.profile_dialog_connection_error), launchQuitsOnError());
		// a service that no longer knows the saved login refuses it: its error first, then Main's
		startService();
		restartApp();
		// The service's message is compared with its trailing newline included.
		assertEquals("Invalid login or password\n", launchQuitsOnError());
	}
}
