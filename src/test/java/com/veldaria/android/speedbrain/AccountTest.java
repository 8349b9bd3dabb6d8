/*
 * These tests exercise the account screens through AppHarness. SignUp, SignIn, PasswordForgotten
 * and SignOut are started, filled with type and click, and checked by the screen each one starts
 * next, the dialogs it shows, the active profile and the login held by KeychainWrapper. Tests that
 * need an existing account sign up through the provider and then call restartApp, which keeps the
 * saved login but builds the provider anew. The password reset test counts reset and failure
 * notifications through the passwordReset and requestFailed methods.
 */
package com.veldaria.android.speedbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.iphone.KeychainWrapper;
import fr.seldavia.android.notification.NotificationCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class AccountTest extends AppHarness {

	private int resets, failures;

	/**
	 * passwordReset and requestFailed are registered by name as notification selectors, so
	 * renaming either method means changing the strings that name it.
	 */
	public void passwordReset() {
		resets++;
	}

	public void requestFailed() {
		failures++;
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void signUpMakesTheAccountAndWelcomesToPersonalize() {
		// Filling all three fields and pressing sign up is expected to connect the profile, save
		// the login and show the welcome dialog. The dialog's positive button leads to
		// Personalize.
		SignUp screen = start(SignUp.class);
		type(screen, R.id.UsernameEdit, "ada");
		type(screen, R.id.PasswordEdit, "secret");
		type(screen, R.id.EmailEdit, "ada@mail.example");
		click(screen, R.id.SignUpButton);
		LumosProfile profile = ProfileProvider.defaultProfileProvider(context).getActiveProfile();
		assertTrue(profile.isProfileConnected());
		assertEquals("ada", KeychainWrapper.defaultKeychainWrapper().login());
		AlertDialog welcome = latestDialog();
		assertEquals(context.getString(R.string.profile_welcome_dialogue_msg), shadowOf(welcome).getMessage());
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so that work posted by the button click runs before the next screen
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals(".Personalize", nextScreen(screen));
	}

	@Test
	public void signUpWithAnEmptyFieldAsksToCompleteTheForm() {
		// The e-mail field is left empty, so the test expects an "Incomplete Form" dialog and no
		// active profile. The sign-in button still opens SignIn.
		SignUp screen = start(SignUp.class);
		type(screen, R.id.UsernameEdit, "ada");
		type(screen, R.id.PasswordEdit, "secret");
		click(screen, R.id.SignUpButton);
		assertEquals("Incomplete Form", shadowOf(latestDialog()).getTitle());
		assertNull(ProfileProvider.defaultProfileProvider(context).getActiveProfile());
		click(screen, R.id.SignInButton);
		assertEquals(".SignIn", nextScreen(screen));
	}

	@Test
	public void signInConnectsAndSavesTheLogin() throws Exception {
		signUp("ada", "secret");
		// The keychain is reset after sign-up, so the login and password checked at the end can
		// only come from this sign-in.
		KeychainWrapper.defaultKeychainWrapper().reset();
		restartApp();
		Robolectric.buildActivity(SignIn.class).setup().pause().stop().destroy();
		SignIn screen = start(SignIn.class);
		type(screen, R.id.UsernameEdit, "ada");
		type(screen, R.id.PasswordEdit, "secret");
		click(screen, R.id.SignInButton);
		assertEquals(".Veldaria", nextScreen(screen));
		// the sign-in screen closed before hears of the login no more
		assertNull(next(screen));
		assertEquals("ada", KeychainWrapper.defaultKeychainWrapper().login());
		assertEquals("secret", KeychainWrapper.defaultKeychainWrapper().password());
	}

	@Test
	public void signInWithAWrongPasswordShowsTheServiceError() throws Exception {
		signUp("ada", "secret");
		restartApp();
		SignIn screen = start(SignIn.class);
		type(screen, R.id.UsernameEdit, "ada");
		type(screen, R.id.PasswordEdit, "wrong");
		click(screen, R.id.SignInButton);
		// A wrong password is expected to start no screen and to show the service's error text,
		// trimmed before the comparison. The profile is expected to stay unconnected. The
		// forgotten-password button opens PasswordForgotten, and the back key opens SignUp.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("Invalid login or password", shadowOf(latestDialog()).getMessage().toString().trim());
		assertFalse(ProfileProvider.defaultProfileProvider(context).getActiveProfile().isProfileConnected());
		click(screen, R.id.ForgotPasswordButton);
		assertEquals(".PasswordForgotten", nextScreen(screen));
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(".SignUp", nextScreen(screen));
	}

	@Test
	public void passwordResetIsSentForAKnownEmailOnly() throws Exception {
		signUp("ada", "secret");
		restartApp();
		// These registrations make the test count password-reset and request-failed notifications.
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "passwordReset", ProfileProvider.PROFILE_PASWORD_RESET_NOTIFICATION, null);
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "requestFailed", ProfileProvider.PROFILE_REQUEST_FAILED_NOTIFICATION, null);
		PasswordForgotten screen = start(PasswordForgotten.class);
		// Submitting with no e-mail is expected to return to SignIn without sending anything. A
		// known e-mail is expected to post one reset. An unknown e-mail is expected to post a
		// failure and no further reset.
		click(screen, R.id.SubmitButton);
		assertEquals(".SignIn", nextScreen(screen));
		assertEquals(0, resets + failures);
		type(screen, R.id.EmailEdit, "ada@mail.example");
		click(screen, R.id.SubmitButton);
		assertEquals(".SignIn", nextScreen(screen));
		assertEquals(1, resets);
		type(screen, R.id.EmailEdit, "nobody@mail.example");
		click(screen, R.id.SubmitButton);
		assertEquals(1, resets);
		assertEquals(1, failures);
	}

	@Test
	public void signOutLogsOutAndForgetsTheLogin() {
		// The sign-out screen is expected to name the signed-in user. Pressing the button is
		// expected to disconnect the profile, clear the saved login, open SignUp and finish this
		// screen.
		ProfileProvider provider = signUp("ada", "secret");
		SignOut screen = start(SignOut.class);
		assertEquals("You are signed in as ada.", text(screen, R.id.SignOutText));
		click(screen, R.id.SignOutButton);
		assertFalse(provider.getActiveProfile().isProfileConnected());
		assertNull(KeychainWrapper.defaultKeychainWrapper().login());
		assertEquals(".SignUp", nextScreen(screen));
		assertTrue(screen.isFinishing());
	}
}
