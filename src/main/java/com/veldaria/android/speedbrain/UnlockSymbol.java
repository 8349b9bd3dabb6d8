package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tells how a locked series unlocks. Nothing on this screen unlocks it.
 */
public class UnlockSymbol extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlock_symbol);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TextView tv = (TextView) this.findViewById(R.id.header_title);
		tv.setText(R.string.unlock_symbol);
	}
}
