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
import org.robolectric.shadows.ShadowLooper;

public class LaunchTest extends AppHarness {

	/** Waits out the splash thread; gives the screen it opened, or null. */
	private String splashTo(Main main) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null)
				return next.getComponent().getShortClassName();
			if (ShadowAlertDialog.getLatestAlertDialog() != null)
				return null;
		}
		throw new AssertionError("the splash went nowhere");
	}

	@Test
	public void firstLaunchOpensDidYouKnowOnce() throws Exception {
		assertEquals(".DidYouKnow", splashTo(start(Main.class)));
		assertEquals(".SignUp", splashTo(start(Main.class)));
	}

	@Test
	public void savedLoginSignsInToTheMainMenu() throws Exception {
		signUp("ada", "secret");
		restartApp();
		assertEquals(".Veldaria", splashTo(start(Main.class)));
		assertTrue(ProfileProvider.defaultProfileProvider(context).getActiveProfile().isProfileConnected());
	}

	@Test
	public void failedSignInShowsAnErrorWithQuit() throws Exception {
		signUp("ada", "secret");
		restartApp();
		service.stop(0);
		Main main = start(Main.class);
		assertNull(splashTo(main));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.profile_dialog_connection_error), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		assertEquals("ada", KeychainWrapper.defaultKeychainWrapper().login());
	}
}
