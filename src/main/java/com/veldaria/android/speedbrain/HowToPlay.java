/*
 * Displays the how-to-play layout, and sets the header_title view to the how-to-play title each
 * time the screen becomes visible.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The rules of the game in three steps.
 */
public class HowToPlay extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_play);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView tv = (TextView) this.findViewById(R.id.header_title);
		tv.setText(R.string.gameHome_howtoplay_title);
	}
}
