/*
 * Options screen. Two table rows open the personalize screen, outside sign-up mode, and the
 * sign-out screen. Two checkboxes mirror the shake and sound preferences, and a greeting shows the
 * signed-in login. onStart loads the checkbox states from Preferences and onStop writes them back,
 * so changes are saved when the screen leaves view rather than on each tap.
 */
package com.veldaria.android.speedbrain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;

public class Settings extends MenuActivity {

	public static final int PRESSED_COLOR = 0x54A3;

	private TableRow _personalizeRow = null;
	private TableRow _signOutRow = null;

	private CheckBox _shakeCheckbox = null;
	private CheckBox _soundCheckbox = null;
	private TextView _sign_out_message = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		_personalizeRow = (TableRow) findViewById(R.id.row3);
		_signOutRow = (TableRow) findViewById(R.id.row4);

		_personalizeRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Settings.this, Personalize.class);
				intent.putExtra(Personalize.SIGN_UP_MODE, false);
				Settings.this.startActivity(intent);
			}
		});
		_signOutRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(Settings.this, SignOut.class);
				Settings.this.startActivity(i);
			}
		});

		_shakeCheckbox = (CheckBox) findViewById(R.id.ShakeCheckbox);
		_soundCheckbox = (CheckBox) findViewById(R.id.SoundCheckbox);
		_sign_out_message = (TextView) findViewById(R.id.Sign_out_message);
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
		tv.setText(R.string.options_title);
		LumosProfile profile = ProfileProvider.defaultProfileProvider(this).getActiveProfile();
		// The connection is checked on every start, so returning here after signing out closes the
		// screen.
		if (profile == null || !profile.isProfileConnected()) {
			this.finish();
		}
		_shakeCheckbox.setChecked(Preferences.getShakeOn(this));
		_soundCheckbox.setChecked(Preferences.getSoundOn(this));
		
		// The empty default keeps the greeting well formed when no profile is active.
		String login = "";
		if (profile != null) {
			login = profile.userLogin;
		}
		// Truncate long logins for display
		if (login.length() > 10) {
			// A 14-character login becomes its first 10 characters plus "...", 13 characters in
			// all; a login of 10 characters or fewer stays whole.
			login = login.substring(0, 10).concat("...");
		}
		_sign_out_message.setText(new StringBuilder( this.getString(R.string.option_hello_label) ).append(" ").append(login).toString());
	}

	@Override
	protected void onStop() {
		// The preferences are written before super.onStop and take the checkboxes' states at the
		// moment the screen stops.
		Preferences.setShakeOn(this, _shakeCheckbox.isChecked());
		Preferences.setSoundOn(this, _soundCheckbox.isChecked());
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
