/*
 * Registration screen with username, password and email fields. When all three are filled, the
 * sign-up button stores a new profile and asks ProfileProvider to sign the user up; if any field
 * is empty, an alert is shown instead. Results come back through NotificationCenter: on login, a
 * non-cancelable welcome dialog leads to Personalize, while the failure and form-focus handlers
 * registered in onCreate are empty. onStart and onStop open and close an analytics session through
 * FlurryAgent, and onDestroy removes this activity from the center.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.notification.NotificationCenter;

public class SignUp extends Activity {

	private EditText _username = null;
	private EditText _password = null;
	private EditText _email = null;
	private Button _signUpButton = null;
	private Button _signInButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);

		// Keeps the soft keyboard from popping up on the first field when the form opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this._username = (EditText) findViewById(R.id.UsernameEdit);
		this._password = (EditText) findViewById(R.id.PasswordEdit);
		this._email = (EditText) findViewById(R.id.EmailEdit);

		this._signUpButton = (Button) findViewById(R.id.SignUpButton);
		this._signUpButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View view) {
						String sign_up_username = _username.getText().toString();
						String sign_up_password = _password.getText().toString();
						String sign_up_email    = _email.getText().toString();
						if ((sign_up_username != null) && (sign_up_password != null) && (sign_up_email != null)) {
							// Any field of length 0 triggers the alert; input made only of spaces
							// counts as filled.
							if((sign_up_username.length() > 0) && (sign_up_password.length() > 0) && (sign_up_email.length() > 0)) {
								ProfileProvider.defaultProfileProvider(SignUp.this).newProfileWithLogin_password_email(sign_up_username, sign_up_password, sign_up_email);					
								// signUpNewUser works on the profile just created, so these two
								// calls must stay in this order.
								ProfileProvider.defaultProfileProvider(SignUp.this).signUpNewUser();
							} else {
								AlertDialog alertDialog = new AlertDialog.Builder(SignUp.this).create();
								alertDialog.setTitle("Incomplete Form");
								alertDialog.setMessage("Please complete all form fields.");
								// The two-argument setButton gives the dialog its single button,
								// which only dismisses the dialog.
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int which) {
						            dialog.dismiss();
						          }
						        });
								alertDialog.show();		
							}	
						}
					}
				});

		this._signInButton = (Button) findViewById(R.id.SignInButton);
		this._signInButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View view) {
						Intent i = new Intent(SignUp.this, SignIn.class);
						SignUp.this.startActivity(i);
					}
				});

		// Monitor the profile logging
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "userDidLogIn", ProfileProvider.PROFILE_LOGGED_IN_NOTIFICATION,
				null);
		// Failure is observed, but userLogInFailed does nothing, so a rejected sign-up leaves the
		// form as it is.
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "userLogInFailed", ProfileProvider.PROFILE_REQUEST_FAILED_NOTIFICATION,
				null);
		
		// Monitor the form events
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "formViewBecomeFirstResponder", LoginFormView.FORM_BECOME_FIRST_RESPONDER_NOTIFICATION,
				null);
		// The form notifications use the names held in the LoginFormView constants below; this
		// class only listens for them.
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "formViewResignFirstResponder", LoginFormView.FORM_RESIGN_FIRST_RESPONDER_NOTIFICATION,
				null);
	}

	// Called by the NotificationCenter
	public void userDidLogIn() {
		String lc_welcomeMessage = this.getString(R.string.profile_welcome_dialogue_msg);
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		// With setCancelable(false), the continue button is the only way out of the dialog; it
		// opens Personalize and leaves this activity underneath.
		builder.setMessage(lc_welcomeMessage)
		       .setCancelable(false)
		       .setPositiveButton(this.getString(R.string.profile_dialog_continue_button), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {		        	   
		                Intent intent = new Intent(SignUp.this, Personalize.class);
		                SignUp.this.startActivity(intent);
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Called by the NotificationCenter
	public void userLogInFailed() {
	}
	
	// Called by the NotificationCenter
	public void formViewBecomeFirstResponder() {
	}

	// Called by the NotificationCenter
	public void formViewResignFirstResponder() {
	}
	
	/**
	 * Holds only the names of the two form-focus notifications that onCreate observes.
	 */
	class LoginFormView {
		public final static String FORM_BECOME_FIRST_RESPONDER_NOTIFICATION = "FORM_BECOME_FIRST_RESPONDER";
		public final static String FORM_RESIGN_FIRST_RESPONDER_NOTIFICATION = "FORM_RESIGN_FIRST_RESPONDER";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the observers here keeps the center from calling back into this finished
		// activity.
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
		tv.setText(R.string.welcome);

		// For flurry
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
		FlurryAgent.setLogEnabled(true);
		CommonTracker.log("Sign Up View");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
