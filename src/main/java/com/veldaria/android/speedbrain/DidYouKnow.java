/*
 * Shows the did-you-know layout. onCreate inflates the layout and makes the Next button start
 * SignUp from this screen. onStart then sets the shared header_title view each time the screen
 * becomes visible.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * First-launch screen. Next opens SignUp, the screen a launch without a saved login reaches.
 */
public class DidYouKnow extends Activity {

	private Button _nextButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.did_you_know);

		this._nextButton = (Button) findViewById(R.id.NextButton);
		this._nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(DidYouKnow.this, SignUp.class);
				DidYouKnow.this.startActivity(i);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The header view is looked up again on each onStart, so the title is reapplied whenever
		// the screen is shown again.
		TextView tv = (TextView) this.findViewById(R.id.header_title);
		tv.setText(R.string.did_you_know_title);
	}
}
