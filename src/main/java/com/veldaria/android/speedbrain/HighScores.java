/*
 * Shows the shared HighScoresManager's best entries as table rows, rebuilt from scratch on each
 * onStart. The Challenge button opens an email whose body is a template filled with the best
 * score. The screen registers for the high-scores-changed notification in onCreate and unregisters
 * in onDestroy.
 */
package com.veldaria.android.speedbrain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.veldaria.android.highscores.HighScoresManager;

import fr.seldavia.android.action.Action;
import fr.seldavia.android.notification.NotificationCenter;
import fr.seldavia.android.text.StringUtil;

import java.text.NumberFormat;

/**
 * Shows the high score table.
 */

public class HighScores extends MenuActivity{

	private Button _challengeButton = null;

	private TableLayout _tableHighScores = null;

	public static final String DEFAULT_NAME  = "";
	public static final String DEFAULT_SCORE = "";

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.high_scores);

		_challengeButton = (Button)findViewById(R.id.ChallengeButton);
		_challengeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String subject = getString(R.string.challenge_a_friend_default_mail_subject);
				// The template's placeholder receives the formatted best score from highScore().
				String body = StringUtil.stringWithFormat(getString(R.string.challenge_a_friend_default_mail_content), new String[]{highScore()});
				Action.sendEmail(HighScores.this, null, null, null, null, subject, body);
			}			
		});

		_tableHighScores = (TableLayout)findViewById(R.id.tableHighScores);

		// The observer method is named by the string "reloadScores", which matches the method
		// below; renaming one needs the other changed too.
		NotificationCenter.defaultCenter().addObserver_selector_name_object(this, "reloadScores", HighScoresManager.HIGHSCORES_CHANGED_NOTIFICATION, null);
	}
	
	/**
	 * The best score is at index 0 and is formatted with locale grouping, e.g. 12345 as "12,345"
	 * in an English locale; with no scores it is "0".
	 */
	private String highScore() {
		HighScoresManager lc_highScores = HighScoresManager.sharedInstance(this);
		String lc_highScore;
		if(lc_highScores.numberOfScores() > 0) {
			lc_highScore = NumberFormat.getIntegerInstance().format(lc_highScores.scoreAtIndex(0));
		} else {
			lc_highScore = "0";
		}
		return lc_highScore;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the manager's notifications no longer reach
		// this destroyed screen.
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	@Override
	protected void onRestart(){
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();

		((TextView)findViewById(R.id.header_title)).setText(R.string.highScores_title);

		// Removes old rows so that repeated onStart calls do not append duplicates.
		_tableHighScores.removeAllViews();

		HighScoresManager lc_highScores = HighScoresManager.sharedInstance(this);
		TableRow rowHighScores;
		TextView position,name,score;

		LayoutInflater inflater = getLayoutInflater();

		// display up to 10 high scores
		int nbMaxEntries = fr.seldavia.android.lang.Number.min(lc_highScores.numberOfScores(), HighScoresManager.HIGHSCORES_NUMBER_MAX_ENTRIES);
		// The number of rows is the smaller of the stored count and the manager's maximum, e.g. 3
		// stored scores give 3 rows.
		for(int i =0;i<nbMaxEntries;i++) {
			rowHighScores = (TableRow) inflater.inflate(R.layout.high_scores_row, null);

			position	= (TextView)rowHighScores.findViewById(R.id.high_scores_row_position);
			name		= (TextView)rowHighScores.findViewById(R.id.high_scores_row_name);
			score		= (TextView)rowHighScores.findViewById(R.id.high_scores_row_score);

			// Evaluated left to right as int addition, then string concatenation, so i = 0 shows
			// "1".
			position.setText(1 + i + "");
			boolean lc_hasScoreForIndex = (lc_highScores.numberOfScores() > i);
			name.setText(lc_hasScoreForIndex ? lc_highScores.nameAtIndex(i) : DEFAULT_NAME);
			score.setText(lc_hasScoreForIndex ? NumberFormat.getNumberInstance().format(lc_highScores.scoreAtIndex(i)) : DEFAULT_SCORE);

			_tableHighScores.addView(rowHighScores);
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	public void reloadScores(){
	}
}
