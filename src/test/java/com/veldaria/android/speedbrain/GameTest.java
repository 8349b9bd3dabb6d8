/*
 * Drives the game screens under Robolectric: picking a series, answering with the Match and No
 * match buttons, pausing, letting the clock run out, and checking the intents, scores and high
 * scores that follow. The helpers build on each other. openFirstSeries signs a user up and opens
 * Game from SelectSymbol's first row. answer reads the shared GameEngine to pick the right or
 * wrong button, then moves the main looper's clock past the slide. playOneAnswer runs a whole game
 * to its end. Time moves only when a test idles the main looper, so the order of click, idle and
 * assertion decides what state the screen is in.
 */
package com.veldaria.android.speedbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.veldaria.android.common.game.CommonGameEngine;
import com.veldaria.android.highscores.HighScoresManager;
import com.veldaria.android.profile.ProfileProvider;
import com.veldaria.android.speedbrain.game.GameEngine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class GameTest extends AppHarness {

	/** The game screen as SelectSymbol's first row opens it. */
	private Game openFirstSeries() {
		signUp("ada", "secret");
		SelectSymbol select = start(SelectSymbol.class);
		ListView list = (ListView) select.findViewById(android.R.id.list);
		// getView builds a fresh row view only to hand to performItemClick; the click handler sees
		// position 0, the first row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// next(select) takes the intent SelectSymbol fired, and open turns it into the running
		// Game activity.
		return (Game) open(next(select));
	}

	/** Answers through the buttons, rightly or not, and lets the symbol slide in. */
	private void answer(Game game, boolean right) {
		// The engine is a shared instance, so its symbols are the ones the Game screen is showing;
		// comparing them by reference tells whether the shown symbol repeats the previous one.
		GameEngine engine = (GameEngine) CommonGameEngine.sharedInstance(context);
		boolean match = engine.currentSymbol == engine.lastSymbol;
		// match == right picks the button. For example, if the symbols match and right is true,
		// MatchButton is clicked; if they match and right is false, NoMatchButton is clicked.
		click(game, match == right ? R.id.MatchButton : R.id.NoMatchButton);
		// The clock goes 50 ms past Game.SLIDE_DURATION so the slide has ended before the next
		// call reads the engine again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Game.SLIDE_DURATION + 50));
	}

	@Test
	public void gamePlayedToTheEndPostsTheScoreAndOpensNewHighScore() {
		Game game = openFirstSeries();
		click(game, R.id.StartPauseButton);
		// Once Start is clicked, the answer buttons are showing.
		assertEquals(View.VISIBLE, game.findViewById(R.id.MatchButtonsLayout).getVisibility());
		// Six right answers in a row take the score to 100 and the bonus label to +30.
		for (int i = 0; i < 6; i++)
			answer(game, true);
		// The score is shown zero-padded to four digits.
		assertEquals("0100", text(game, R.id.score));
		assertEquals("+30", text(game, R.id.bonus));

		// The MENU key pauses the game and brings up the pause dialog.
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog pause = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.game_pause_dialogue_title), shadowOf(pause).getTitle());
		// The negative button returns to play; idleMainLooper runs what the click queued before
		// the next answer is given.
		pause.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A wrong answer takes no points off, so the score stays at 100.
		answer(game, false);
		assertEquals("0100", text(game, R.id.score));

		// 46 simulated seconds run the game clock out, after which Game starts its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		Intent result = next(game);
		assertEquals(NewHighScore.class.getName(), result.getComponent().getClassName());
		// Seven answers were given and six were right: 6/7 is about 85.7, reported as 85, so the
		// percentage is cut down rather than rounded.
		assertEquals(100, result.getIntExtra(Results.KEY_SCORE, 0));
		assertEquals(6, result.getIntExtra(Results.KEY_TOTAL_CORRECT, 0));
		assertEquals(85, result.getIntExtra(Results.KEY_ACCURACY, 0));
		ProfileProvider provider = ProfileProvider.defaultProfileProvider(context);
		// The brain data is fetched before reading, so the Speed category holds the posted score
		// of 100.
		provider.getProfileBrainData();
		assertEquals(100, provider.getActiveProfile().brainProfile.profileItemWithCategoryNamed("Speed").bpi);
	}

	@Test
	public void backOnTheGameScreenAfterAGameStartShowsAgain() {
		signUp("ada", "secret");
		// Game is opened directly on series 1 through an ActivityController, so its lifecycle can
		// be stepped by hand.
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class, new Intent(context, Game.class).putExtra(GameEngine.SELECTED_SERIE, 1)).setup();
		Game game = controller.get();
		click(game, R.id.StartPauseButton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		// Leaving and returning after the game has ended must bring back the Start button, and a
		// second start must enable answering again.
		controller.pause().stop().restart().resume();
		assertEquals(View.VISIBLE, game.findViewById(R.id.StartPauseButton).getVisibility());
		click(game, R.id.StartPauseButton);
		assertTrue(game.findViewById(R.id.MatchButton).isEnabled());
	}

	@Test
	public void leavingTheScreenEndsTheGame() {
		Game game = openFirstSeries();
		click(game, R.id.StartPauseButton);
		answer(game, true);
		// Calling onPause directly stands for leaving the screen: the shared engine stops, and
		// Game sends the user back to SelectSymbol.
		game.onPause();
		assertFalse(CommonGameEngine.sharedInstance(context).isStarted());
		assertEquals(SelectSymbol.class.getName(), next(game).getComponent().getClassName());
	}

	@Test
	public void wrongAnswersSoundAndShakeOnlyWhenSettingsSaySoAndTheLoadedSoundsAreLetGo() {
		// The counter sits in an array so the listener lambda can change it.
		final int[] sounds = { 0 };
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each of the four raw sounds gets media info with a 100 ms duration and no preparation
		// delay, so ShadowMediaPlayer can prepare it.
		for (int sound : new int[] { R.raw.correct, R.raw.incorrect, R.raw.metronome, R.raw.bonus })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		// Every player created is counted and kept, so the test can check both how many sounds
		// load and the state each one ends in.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			sounds[0]++;
			players.add(shadow);
		});
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Both settings are written before each Game opens.
		Preferences.setShakeOn(context, false);
		Preferences.setSoundOn(context, false);
		Game game = openFirstSeries();
		// Opening the game creates exactly four players, and each is already in the END state by
		// the time the screen is up.
		assertEquals(4, players.size());
		for (ShadowMediaPlayer player : players)
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		click(game, R.id.StartPauseButton);
		// The count is reset after Start, so only players created by the answer are counted.
		sounds[0] = 0;
		answer(game, false);
		// With both settings off, a wrong answer neither vibrates nor creates a player.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		assertEquals(0, sounds[0]);
		// Pausing ends the first game before a second Game is opened on series 2.
		game.onPause();

		Preferences.setShakeOn(context, true);
		Preferences.setSoundOn(context, true);
		game = (Game) open(new Intent(context, Game.class).putExtra(GameEngine.SELECTED_SERIE, 2));
		click(game, R.id.StartPauseButton);
		sounds[0] = 0;
		answer(game, false);
		// Now the vibrator runs for VibratorManager.DELAY ms, and exactly one player is created
		// for the wrong-answer sound.
		assertEquals(Game.VibratorManager.DELAY, shadowOf(vibrator).getMilliseconds());
		assertEquals(1, sounds[0]);
	}

	/** A game with one right answer, run down to its end; gives the screen it asked for. */
	private Intent playOneAnswer() {
		Game game = openFirstSeries();
		click(game, R.id.StartPauseButton);
		answer(game, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		return next(game);
	}

	@Test
	public void newHighScoreSavesTheNameAndShowsTheResults() throws Exception {
		// One right answer is worth a score of 10, checked below.
		Intent played = playOneAnswer();
		ActivityController<NewHighScore> controller = Robolectric.buildActivity(NewHighScore.class, played).setup();
		NewHighScore screen = controller.get();
		click(screen, R.id.DoneButton);
		// Done with an empty name starts no screen.
		assertNull(next(screen));
		type(screen, R.id.NameEdit, "Ada");
		click(screen, R.id.DoneButton);
		Intent results = next(screen);
		assertEquals(Results.class.getName(), results.getComponent().getClassName());
		// With a name entered, Done opens Results with the score and finishes the high-score
		// screen.
		assertTrue(screen.isFinishing());
		assertEquals(10, results.getIntExtra(Results.KEY_SCORE, 0));
		controller.pause().stop();

		// After the HighScoresManager is forgotten, the checks below rest on what was saved: the
		// name field is prefilled with the last name, and the table holds that one entry.
		forget(HighScoresManager.class);
		assertEquals("Ada", text(start(NewHighScore.class, played), R.id.NameEdit));
		HighScores table = start(HighScores.class);
		TableLayout rows = (TableLayout) table.findViewById(R.id.tableHighScores);
		assertEquals(1, rows.getChildCount());
		assertEquals("Ada", ((TextView) rows.getChildAt(0).findViewById(R.id.high_scores_row_name)).getText().toString());
		assertEquals("10", ((TextView) rows.getChildAt(0).findViewById(R.id.high_scores_row_score)).getText().toString());
	}

	@Test
	public void resultsShowTheFiguresAndLeadOn() {
		signUp("ada", "secret");
		Intent figures = new Intent(context, Results.class).putExtra(Results.KEY_SCORE, 420).putExtra(Results.KEY_NEW_HIGH_SCORE, true)
				.putExtra(Results.KEY_REACTION_TIME, 750).putExtra(Results.KEY_TOTAL_CORRECT, 12).putExtra(Results.KEY_ACCURACY, 92);
		Results screen = start(Results.class, figures);
		assertEquals("420 points!", text(screen, R.id.ScoreValue));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.NewHighScoreLayout).getVisibility());
		assertEquals("750ms", text(screen, R.id.ReactionTimeValue));
		assertEquals("12", text(screen, R.id.TotalCorrectValue));
		assertEquals("92%", text(screen, R.id.AccuracyValue));
		click(screen, R.id.PlayAgainButton);
		assertEquals(SelectSymbol.class.getName(), next(screen).getComponent().getClassName());
		click(screen, R.id.CheckBrainProfileButton);
		assertEquals(Profile.class.getName(), next(screen).getComponent().getClassName());
		assertEquals(View.INVISIBLE, start(Results.class, figures.putExtra(Results.KEY_NEW_HIGH_SCORE, false)).findViewById(R.id.NewHighScoreLayout).getVisibility());
	}

	@Test
	public void highScoresListTheSavedTableAndChallengeByMail() throws Exception {
		HighScoresManager scores = HighScoresManager.sharedInstance(context);
		// Twelve scores, from 1000 to 12000, are more than the table shows.
		for (int i = 1; i <= 12; i++)
			scores.addScore_forName(i * 1000, "player" + i);
		scores.saveHighScores();
		forget(HighScoresManager.class);
		HighScores screen = start(HighScores.class);
		TableLayout rows = (TableLayout) screen.findViewById(R.id.tableHighScores);
		// The table holds ten rows, highest first: player12 is on top and the last row is numbered
		// 10, so player2 and player1 are not shown.
		assertEquals(10, rows.getChildCount());
		assertEquals("player12", ((TextView) rows.getChildAt(0).findViewById(R.id.high_scores_row_name)).getText().toString());
		assertEquals("10", ((TextView) rows.getChildAt(9).findViewById(R.id.high_scores_row_position)).getText().toString());
		View top = rows.getChildAt(0);
		// The top row's score cell must end inside the table's width, so a long score does not
		// spill past the edge.
		assertTrue(top.getLeft() + top.findViewById(R.id.high_scores_row_score).getRight() <= rows.getWidth());
		click(screen, R.id.ChallengeButton);
		Intent chooser = next(screen);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(context.getString(R.string.challenge_a_friend_default_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Challenge opens a chooser wrapping a SEND mail whose text holds the top score with a
		// grouping comma, 12,000.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("12,000"));
	}
}
