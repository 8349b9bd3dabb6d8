/*
 * Sign-in form. Pressing the button with both fields non-empty shows a progress toast and calls
 * signIn, which stores a new profile for the login and password with no email and then asks
 * ProfileProvider to connect it. The outcome arrives later through NotificationCenter, which calls
 * userDidLogIn or userLogInFailed by the method names registered in onCreate. Observers are
 * removed in onDestroy. Back opens the sign-up screen instead of closing this one.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.notification.NotificationCenter;

public class SignIn extends Activity {

	private EditText _username = null;
	private EditText _password = null;
	private Button _signInButton = null;
	private Button _forgotPasswordButton = null;
	public Toast progressToast = null;

	/**
	 * The Handler is created along with the activity on the main thread, so it posts to that
	 * thread's looper.
	 */
	final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);

		this._username = (EditText) findViewById(R.id.UsernameEdit);
		this._password = (EditText) findViewById(R.id.PasswordEdit);

		this._signInButton = (Button) findViewById(R.id.SignInButton);
		this._signInButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View view) {
						String username = _username.getText().toString();
						String password = _password.getText().toString();
						// An empty username or password does nothing: no toast and no request.
						if(username.length() > 0 && password.length() > 0) {
							progressToast = Toast.makeText(SignIn.this, getString(R.string.search_in_progress), Toast.LENGTH_SHORT);
							progressToast.show();
							SignIn.signIn(SignIn.this, username, password);
						}
					}
				});
		this._forgotPasswordButton = (Button) findViewById(R.id.ForgotPasswordButton);
		this._forgotPasswordButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(SignIn.this, PasswordForgotten.class);
						SignIn.this.startActivity(intent);
					}
				});

		// Monitor the profile logging
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "userDidLogIn", ProfileProvider.PROFILE_LOGGED_IN_NOTIFICATION,
				null);
		// These selector strings must stay in step with the method names below that the center
		// calls.
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "userLogInFailed", ProfileProvider.PROFILE_REQUEST_FAILED_NOTIFICATION,
				null);
	}

	/**
	 * The order matters: connectUser works on the profile the provider holds, so
	 * newProfileWithLogin_password_email must run first. The email is passed as null.
	 */
	public static void signIn(Context context, String username, String password) {
		// First we create the user profile...
		ProfileProvider.defaultProfileProvider(context).newProfileWithLogin_password_email(username, password, null);

		// ... and then we try to connect the user !
		ProfileProvider.defaultProfileProvider(context).connectUser();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the center from calling back into a destroyed activity.
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView tv = (TextView) this.findViewById(R.id.header_title);
		tv.setText(R.string.sign_in_title);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Called by the NotificationCenter
	public void userDidLogIn() {
		Intent intent = new Intent(this, Veldaria.class);
		// CLEAR_TOP with NEW_TASK clears the screens above an existing Veldaria activity, so the
		// sign-in screens are not left on the stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// Called by the NotificationCenter
	public void userLogInFailed() {
		boolean shouldUpgrade = ProfileProvider.defaultProfileProvider(this).getActiveProfile().shouldUpgrade;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first BACK event is intercepted. Held-key repeats and other keys get the
		// default handling, and returning true marks the event consumed, so this activity is not
		// finished.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent(this, SignUp.class);
			this.startActivity(i);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
