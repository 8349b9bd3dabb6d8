/*
 * Displays the science layout, and sets the header_title view to the science title every time the
 * screen becomes visible.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The science behind the game.
 */
public class Science extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.science);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView tv = (TextView) this.findViewById(R.id.header_title);
		tv.setText(R.string.science_title);
	}
}
