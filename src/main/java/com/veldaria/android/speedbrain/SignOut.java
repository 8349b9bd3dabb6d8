/*
 * Confirms sign-out. onStart fills a text template with the active profile's login, or an empty
 * string when there is none. The button disconnects the user through ProfileProvider, then opens
 * the sign-up screen and finishes this activity.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;

import fr.seldavia.android.text.StringUtil;

public class SignOut extends Activity {

	private TextView _text = null;
	private Button _signOutButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_out);

		this._text = (TextView) findViewById(R.id.SignOutText);
		this._signOutButton = (Button) findViewById(R.id.SignOutButton);
		this._signOutButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View view) {
						ProfileProvider.defaultProfileProvider(
								SignOut.this).disconnectUser();

						Intent i = new Intent(SignOut.this, SignUp.class);
						// setFlags replaces any earlier flags, then addFlags adds NEW_TASK. When a
						// SignUp is already on the stack, CLEAR_TOP removes the screens above it,
						// so Back no longer leads to them after signing out.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						SignOut.this.startActivity(i);
						SignOut.this.finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView tv = (TextView) this.findViewById(R.id.header_title);
		tv.setText(R.string.sign_out_title);
		String login = "";
		LumosProfile profile = ProfileProvider.defaultProfileProvider(this).getActiveProfile();
		if (profile != null) {
			login = profile.userLogin;
		}
		// stringWithFormat fills the placeholders of sign_out_label from the one-element array
		// holding the login.
		this._text.setText(StringUtil.stringWithFormat(	this.getString(R.string.sign_out_label),
														new String[] {login}));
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

}
