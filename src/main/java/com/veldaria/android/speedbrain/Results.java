/*
 * Displays the outcome of a finished round. The launching intent carries the score, reaction time,
 * correct count, accuracy and a new-high-score flag under the KEY_ constants, and onStart writes
 * them into views that onCreate looked up. One button returns to series selection with the stack
 * cleared above it, the other opens the profile screen. The lifecycle overrides other than
 * onCreate and onStart only call through to the superclass.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Results extends Activity {

	/**
	 * The activity that launches this screen must use these extra names; any int extra missing
	 * from the intent is shown as 0.
	 */
	public static final String KEY_SCORE = "KEY_SCORE";
	public static final String KEY_NEW_HIGH_SCORE = "KEY_NEW_HIGH_SCORE";
	public static final String KEY_TOTAL_CORRECT = "KEY_TOTAL_CORRECT";
	public static final String KEY_ACCURACY = "KEY_ACCURACY";
	public static final String KEY_REACTION_TIME = "KEY_REACTION_TIME";

	private TextView _scoreValue = null;
	private LinearLayout _newHighScoreLayout = null;
	private TextView _reactionTimeValue = null;
	private TextView _totalCorrectValue = null;
	private TextView _accuracyValue = null;
	private Button _playAgainButton = null;
	private Button _checkBrainProfileButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		this._scoreValue = (TextView) findViewById(R.id.ScoreValue);
		this._newHighScoreLayout = (LinearLayout) findViewById(R.id.NewHighScoreLayout);
		this._reactionTimeValue = (TextView) findViewById(R.id.ReactionTimeValue);
		this._totalCorrectValue = (TextView) findViewById(R.id.TotalCorrectValue);
		this._accuracyValue = (TextView) findViewById(R.id.AccuracyValue);

		this._playAgainButton = (Button) findViewById(R.id.PlayAgainButton);
		this._playAgainButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View view) {
						Intent i = new Intent(Results.this, SelectSymbol.class);
						// If a SelectSymbol instance is already on the stack,
						// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it, this one
						// included, instead of stacking another copy.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Results.this.startActivity(i);
					}
				});

		this._checkBrainProfileButton = (Button) findViewById(R.id.CheckBrainProfileButton);
		this._checkBrainProfileButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View view) {
						Intent i = new Intent(Results.this, Profile.class);
						Results.this.startActivity(i);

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
		tv.setText(R.string.gameHome_score_title);
		// getIntent returns the launching intent, so each return to the foreground redraws the
		// same values.
		Intent i = getIntent();
		if (i != null) {
			// A score extra of 120 renders as "120 points!". Reaction time and accuracy get "ms"
			// and "%" suffixes the same way, and total correct gets none.
			_scoreValue.setText(String.valueOf(i.getIntExtra(KEY_SCORE, 0))
					+ " points!");
			if (i.getBooleanExtra(KEY_NEW_HIGH_SCORE, false)) {
				_newHighScoreLayout.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the banner's space, so the rows below sit in
				// the same place whether or not there is a record.
				_newHighScoreLayout.setVisibility(View.INVISIBLE);
			}
			_reactionTimeValue.setText(String.valueOf(i.getIntExtra(
					KEY_REACTION_TIME, 0)) + "ms");
			_totalCorrectValue.setText(String.valueOf(i.getIntExtra(
					KEY_TOTAL_CORRECT, 0)));
			_accuracyValue.setText(String.valueOf(i.getIntExtra(KEY_ACCURACY,
					0))
					+ "%");
		}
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
