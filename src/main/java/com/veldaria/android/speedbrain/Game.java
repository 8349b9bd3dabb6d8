/*
 * Runs one timed symbol-matching round on screen. Button presses go to the shared GameEngine, and
 * as the engine's delegate this Activity receives callbacks that redraw time, score, symbol
 * slides, right/wrong feedback and the bonus badge. onStart resets the engine to the series named
 * in the launching intent and clears its delegate; startGame sets the delegate again before
 * starting. Answers are gated by _responseInProgress: a tap sets it and the end of the symbol
 * slide clears it. At the end the score is posted to the profile and NewHighScore, Results or
 * SelectSymbol is launched, with the round's statistics as extras for the first two.
 */
package com.veldaria.android.speedbrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldaria.android.common.game.CommonGameEngine;
import com.veldaria.android.common.game.CommonTimedGameEngine;
import com.veldaria.android.highscores.HighScoresManager;
import com.veldaria.android.profile.LumosProfile;
import com.veldaria.android.profile.ProfileProvider;
import com.veldaria.android.speedbrain.game.GameEngine;
import com.veldaria.android.speedbrain.game.IGameEngineDelegate;

/**
 * Manages the game and produce events.
 */

public class Game extends Activity implements IGameEngineDelegate {

	/**
	 * Tags given to GameAnimationListener so one listener class can tell a symbol slide end from a
	 * feedback fade end; they are compared with equals.
	 */
	public  static final String RESPONSE_ANIMATION_ID 		= "ResponseFeedBack";
	public  static final String SLIDE_ANIMATION_ID 			= "SymbolSlide";
	public  static final String BONUS_ANIMATION_ID 			= "BonusAnimation";

	/**
	 * Durations in milliseconds, passed to Animation.setDuration.
	 */
	public  static final int		SLIDE_DURATION					= 150;
	public  static final int		BONUS_ANIMATION_DURATION		= 200;
	public  static final int		RESPONSE_ANIMATION_DURATION 	= 200;
	/**
	 * Milliseconds the UI thread sleeps after the feedback fade before clearing it; 0 clears it at
	 * once.
	 */
	public  static final int		RESPONSE_ANIMATION_STILL		= 0;
	/**
	 * Threshold compared with gameTime() in updateTime: once the value is 5000 or less, the
	 * metronome sound plays.
	 */
	public  static final int		METRONOME_SOUND_DURATION		= 5000;

	private TextView _time		= null;
	private TextView _score	 	= null;
	private TextView _bonus		= null;
	private ImageView _cadre_bonus	= null;

	private ImageView _symbol	= null;
	private ImageView _symbolNext	= null;
	private ImageView _green_check	= null;
	private ImageView _red_incorrect	= null;
	
	/**
	 * Feedback icon now shown, either _green_check or _red_incorrect, or null for none; read by
	 * the feedback, pause, resume and animation-end code.
	 */
	ImageView activeResponseView	= null;

	private TextView _instruction	= null;

	private Button _startPauseButton	= null;
	private Button _noMatchButton		= null;
	private Button _matchButton			= null;
	private LinearLayout _matchButtonsLayout		= null;

	private GameEngine _engine	= null;

	private SoundManager _defaultSBSoundManager = null;
	private VibratorManager _defaultSBVibratorManager = null;

	/**
	 * Only ever set to true, so the metronome plays at most once per Activity instance.
	 */
	private boolean _metronomePlayed = false;
	/**
	 * Set by an answer tap and cleared when a slide animation ends or in onStart; while true,
	 * further taps are ignored.
	 */
	private boolean _responseInProgress = false;

	// standard methods
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// The engine is a shared instance whose state outlives this Activity, which is why onStart
		// selects a series and resets it.
		_engine = (GameEngine)GameEngine.sharedInstance(getApplicationContext());

		_time = (TextView)findViewById(R.id.time);
		_score = (TextView)findViewById(R.id.score);
		_bonus = (TextView)findViewById(R.id.bonus);
		_bonus.setVisibility(View.INVISIBLE);
		_cadre_bonus = (ImageView)findViewById(R.id.cadre_bonus);
		_cadre_bonus.setVisibility(View.INVISIBLE);
		_symbol = (ImageView)findViewById(R.id.symbol);
		_symbolNext = (ImageView)findViewById(R.id.symbolNext);
		_green_check = (ImageView)findViewById(R.id.green_check);
		// An image alpha of 0 hides the icon while it keeps its place in the layout.
		_green_check.setAlpha(0);
		_red_incorrect = (ImageView)findViewById(R.id.red_incorrect);
		_red_incorrect.setAlpha(0);
		_instruction = (TextView)findViewById(R.id.instruction);

		_startPauseButton = (Button)findViewById(R.id.StartPauseButton);
		// One button cycles three states: not started starts the round, running pauses it, paused
		// resumes it.
		_startPauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!_engine.isStarted()) {
					startGame();
				} else if (!_engine.isPaused()) {
					_engine.pause();
				} else {
					_engine.resume();
				}
			}			
		});
		
		this._matchButtonsLayout = (LinearLayout)findViewById(R.id.MatchButtonsLayout);
		this._matchButtonsLayout.setVisibility(View.INVISIBLE);

		_noMatchButton = (Button)findViewById(R.id.NoMatchButton);
		_noMatchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores a second tap until the slide for the previous answer has finished.
				if(!_responseInProgress) {
					_responseInProgress = true;
					_engine.respondCurrentSymbolMatchLastOne(false);
				}
			}			
		});

		_matchButton = (Button)findViewById(R.id.MatchButton);
		_matchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!_responseInProgress) {
					_responseInProgress = true;
					_engine.respondCurrentSymbolMatchLastOne(true);
				}
			}			
		});

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		_defaultSBSoundManager = new SoundManager(this);
		_defaultSBVibratorManager = new VibratorManager(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart(){
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// finish() does not return early, so the rest of onStart still runs when there is no
		// connected profile.
		LumosProfile profile  = ProfileProvider.defaultProfileProvider(this).getActiveProfile();
		if (profile == null || !profile.isProfileConnected()){
			finish();
		}

		CommonTracker.log("Game View");

		// Answer buttons stay disabled until gameEngineDidStart enables them, and Start shows
		// again when the screen comes back after a game.
		_matchButton.setEnabled(false);
		_noMatchButton.setEnabled(false);
		_startPauseButton.setVisibility(View.VISIBLE);
		_matchButtonsLayout.setVisibility(View.INVISIBLE);

		// Series index from the launching intent; 0 when the extra is absent.
		Intent vIntent = getIntent();
		int serie_index = vIntent.getIntExtra(GameEngine.SELECTED_SERIE, 0);
		
		this._engine.selectSerie(serie_index);
		// The engine has no delegate from here until startGame sets it, so reset and the redraws
		// below run without engine callbacks reaching this screen.
		this._engine.delegate = null;
		this._engine.reset();
		
		this._responseInProgress = false;

		// Non-animated updates paint the current state directly, with no slide and no fade.
		updateCurrentSymbolAnimated(false);

		updateTime();
		updateScore();
		
		activeResponseView = null;
		// With activeResponseView null, this hides both feedback icons.
		updateResponseFeedBackAnimated(false);
		updateBonusAnimated(false);
	}

	@Override
	protected void onStop(){
		super.onStop();
		// The engine was already ended in onPause; here it is deallocated when the screen is no
		// longer visible.
		this._engine.dealloc();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onPause(){
		// Leaving the screen stops the last sound and any vibration and ends the round.
		_defaultSBSoundManager.stop();
		_defaultSBVibratorManager.stop();
		this._engine.end();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Only the first Menu press toggles pause, not auto-repeats; the key is consumed by
		// returning true, and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0){
			if(!this._engine.isPaused()) {
				this._engine.pause();
			} else {
				this._engine.resume();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	// action methods
	public void updateCurrentSymbolAnimated(boolean in_animated) {
		// Animated: _symbol shows the previous symbol sliding out and _symbolNext shows the
		// current one sliding in, with answer buttons unclickable until the slide ends. Not
		// animated: only _symbol is set to the current symbol.
		if(in_animated) {
			_matchButton.setClickable(false);
			_noMatchButton.setClickable(false);

			_symbol.setImageDrawable(_engine.lastSymbol.image);
			_symbolNext.setImageDrawable(_engine.currentSymbol.image);

			// Slide the previous symbol out and the current one in.
			Animation animation = createAnimationPushLeftOut();
			// Both animations carry the slide tag, so the listener runs twice per slide; each run
			// re-enables the buttons and clears _responseInProgress.
			animation.setAnimationListener(new GameAnimationListener(SLIDE_ANIMATION_ID));
			_symbol.setAnimation(animation);
			animation.start();

			animation = createAnimationPushLeftIn();
			animation.setAnimationListener(new GameAnimationListener(SLIDE_ANIMATION_ID));
			_symbolNext.setAnimation(animation);
			animation.start();
		} else {
			_symbol.setImageDrawable(_engine.currentSymbol.image);
		}
	}

	public Animation createAnimationPushLeftIn(){
		Animation animation_push_left_in;
		// The XML animation's duration is overridden with SLIDE_DURATION, and fill-after keeps the
		// view at its end position; the slide-in decelerates and the slide-out accelerates.
		animation_push_left_in = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		animation_push_left_in.setFillEnabled(true);
		animation_push_left_in.setFillAfter(true);
		animation_push_left_in.setDuration(SLIDE_DURATION);
		animation_push_left_in.setInterpolator(new DecelerateInterpolator(0.6F));

		return animation_push_left_in;
	}

	public Animation createAnimationPushLeftOut(){
		Animation animation_push_left_out;
		animation_push_left_out = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		animation_push_left_out.setFillEnabled(true);
		animation_push_left_out.setFillAfter(true);
		animation_push_left_out.setDuration(SLIDE_DURATION);
		animation_push_left_out.setInterpolator(new AccelerateInterpolator(0.6F));

		return animation_push_left_out;
	}

	public void updateResponseFeedBackAnimated(boolean in_animated) {
		// Both icons are hidden first, so at most one is ever visible; then activeResponseView is
		// made opaque and, when animated, faded from 0 to 1 over 200 ms.
		this._green_check.setAlpha(0);
		this._red_incorrect.setAlpha(0);
		
		if(in_animated) {			
			float fromAlpha = 0F;
			float toAlpha = 1F;
			
			// When activeResponseView is null, as after clearResponse, the call only hides both
			// icons and starts no animation.
			if(activeResponseView != null) {
				activeResponseView.setAlpha(255);
				Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
				animation.setDuration(RESPONSE_ANIMATION_DURATION);
				animation.setFillEnabled(true);
				animation.setFillAfter(true);
				animation.setAnimationListener(new GameAnimationListener(RESPONSE_ANIMATION_ID));
				
				activeResponseView.startAnimation(animation);
			}
		} else {
			if(activeResponseView != null) {
				activeResponseView.setAlpha(255);
			}
		}
	}
	
	public void updateBonusAnimated(boolean in_bool) {
		// The engine's bonus time decides the badge: above 0 it plays the bonus sound and shows
		// "+" with the scoring points, e.g. 3 gives "+3"; otherwise the badge and its frame are
		// hidden.
		long lc_bonusTime = this._engine.bonusTime();
		if(lc_bonusTime > 0) {
			_defaultSBSoundManager.playBonusSound();
			this._bonus.setText("+" + this._engine.scoringPoint());
			this._bonus.setVisibility(View.VISIBLE);
			this._cadre_bonus.setVisibility(View.VISIBLE);
		} else {
			this._bonus.setVisibility(View.INVISIBLE);
			this._cadre_bonus.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Called after a feedback fade ends; nulling activeResponseView first means the refresh only
	 * hides the icons.
	 */
	public void clearResponse() {
		activeResponseView = null;
		updateResponseFeedBackAnimated(true);
	}

	public void updateTime() {
		// Shown as MM:SS through formatTime, e.g. 65999 gives "01:05".
		long lc_time = this._engine.gameTime();

		_time.setText(formatTime(lc_time));

		if(lc_time <= METRONOME_SOUND_DURATION && !_metronomePlayed) {
			_metronomePlayed = true;
			_defaultSBSoundManager.playMetronomeSound();
		}
	}

	public void updateScore() {
		_score.setText(formatScore(this._engine.score()));
	}

	/**
	 * A round that did not end normally goes back to series selection without showing results.
	 */
	public void endGameNormally_withNewHighScore(boolean in_normally, boolean in_newHighScore){
		if(in_normally) {
			this.updateScore();
			switchToScoreView_withNewHighScore(this, in_newHighScore);
		} else {
			switchToNormalView();
		}
	}

	public void switchToNormalView() {
		// Starts SelectSymbol without finishing this Activity.
		Intent vIntent = new Intent(this, SelectSymbol.class);
		startActivity(vIntent);
	}

	public void switchToScoreView_withNewHighScore(Game in_sender, boolean in_newHighScore) {
		Intent vIntent = null;
		
		// Both target screens receive the same statistics extras built by createIntent.
		if(in_newHighScore) {
			vIntent = createIntent(NewHighScore.class);
		} else {
			vIntent = createIntent(Results.class);
		}
		
		startActivity(vIntent);
	}
	
	public void presentNewHighScore() {
		Intent vIntent = createIntent(NewHighScore.class);
		startActivity(vIntent);
	}

	public void startGame() {
		// The delegate must be set before start so that gameEngineDidStart and later callbacks
		// reach this Activity.
		_engine.delegate = this;
		_engine.start();
	}

	// GameEngine Delegate
	public void gameEngineDidStart(CommonGameEngine gameEngine) {
		// Swaps the Start button for the answer buttons and sets the shared manager's
		// lastScoreIndex to -1 at the start of each round.
		_startPauseButton.setVisibility(View.INVISIBLE);
		_matchButtonsLayout.setVisibility(View.VISIBLE);
		HighScoresManager.sharedInstance(this).lastScoreIndex = -1;

		_matchButton.setEnabled(true);
		_matchButton.setVisibility(View.VISIBLE);
		_noMatchButton.setEnabled(true);
		_noMatchButton.setVisibility(View.VISIBLE);

		_instruction.setText(R.string.game_instruction_match);
	}

	public void gameEngineDidPause(CommonGameEngine gameEngine) {
		// Answers are disabled and the icon hidden while paused. The dialog cannot be cancelled:
		// Resume resumes the engine, and Quit ends it and closes this screen.
		_matchButton.setEnabled(false);
		_noMatchButton.setEnabled(false);
		if(activeResponseView != null) {
			activeResponseView.setVisibility(View.INVISIBLE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.game_pause_dialogue_title));
		builder.setMessage(this.getString(R.string.game_pause_dialogue_msg))
		.setCancelable(false)

		.setNegativeButton(this.getString(R.string.game_pause_dialogue_resume), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				_engine.resume();
				dialog.cancel();
			}
		})

		.setPositiveButton(this.getString(R.string.game_pause_dialogue_quit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				_engine.end();
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reverses gameEngineDidPause: answers are enabled and the icon shown again.
	 */
	public void gameEngineDidResume(CommonGameEngine gameEngine) {
		_matchButton.setEnabled(true);
		_noMatchButton.setEnabled(true);
		if(activeResponseView != null) {
			activeResponseView.setVisibility(View.VISIBLE);
		}
	}

	public void gameEngineDidEnd_normally(CommonGameEngine gameEngine, boolean in_normally) {
		if(in_normally) {
			// The score is posted to the profile before the high-score check, so both paths use
			// the same final score.
			ProfileProvider.defaultProfileProvider(this).postNewScore(_engine.score());
			if(HighScoresManager.sharedInstance(this).isNewHighScore(_engine.score())) {
				presentNewHighScore();
			} else {
				endGameNormally_withNewHighScore(in_normally, false);
			}
		} else {
			endGameNormally_withNewHighScore(false, false);
		}
	}

	public void gameEngineDidUpdateScore(CommonGameEngine gameEngine) {
		this.updateScore();
	}

	public void gameEngineDidIncrementTime(CommonTimedGameEngine gameEngine) {
		this.updateTime();
	}

	public void gameEngineDidChangeCurrentSymbol(GameEngine gameEngine) {
		updateCurrentSymbolAnimated(true);
	}

	public void gameEngineDidReceiveRightAnswer(GameEngine gameEngine) {
		_defaultSBSoundManager.playCorrectSound();
		activeResponseView = _green_check;
		updateResponseFeedBackAnimated(true);
	}

	/**
	 * A wrong answer adds a vibration to the sound and red icon shown for a right one.
	 */
	public void gameEngineDidReceiveWrongAnswer(GameEngine gameEngine) {
		_defaultSBSoundManager.playIncorrectSound();
		_defaultSBVibratorManager.vibrate();
		activeResponseView = _red_incorrect;
		updateResponseFeedBackAnimated(true);
	}

	public void gameEngineDidUpdateBonusTime(CommonTimedGameEngine gameEngine) {
	
	}
	
	// used here to update bonus animation in the main thread
	final Handler handler = new Handler();
	/**
	 * The Handler is created when this Activity is constructed, so runnables posted to it run on
	 * that thread's looper.
	 */
	final Runnable updateBonusAnimated_true = new Runnable() {
        public void run() {
        	updateBonusAnimated(true);
        }
    };
	/**
	 * Posted instead of called directly, so the badge and its sound update on the Handler's
	 * thread.
	 */
	public void gameEngineDidUpdateScoreMultiplier(GameEngine gameEngine) {
		handler.post(updateBonusAnimated_true);
	}

	// action classes
	class GameAnimationListener implements Animation.AnimationListener {
		String animationID = null;

		public GameAnimationListener(String animationId) {
			this.animationID = animationId;
		}

		public void onAnimationEnd(Animation animation) {
			// Slide end re-enables answers; feedback fade end clears the icon after
			// RESPONSE_ANIMATION_STILL.
			if(this.animationID.equals(Game.SLIDE_ANIMATION_ID)) {
				_matchButton.setClickable(true);
				_noMatchButton.setClickable(true);
				_responseInProgress = false;
			} else if(this.animationID.equals(Game.RESPONSE_ANIMATION_ID)) {
				if(activeResponseView != null) {
					try {
						Thread.sleep(Game.RESPONSE_ANIMATION_STILL);
						clearResponse();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}		
	}

	/**
	 * Creates a new MediaPlayer for each sound, released by its completion listener; _player holds
	 * only the latest one.
	 */
	class SoundManager {
		private boolean _soundOn = true;
		private MediaPlayer _player = null;

		public SoundManager(Context context){
			// Reads the sound preference, then creates and immediately releases one player for
			// each of the four sounds.
			setSound(Preferences.getSoundOn(getBaseContext()));
			release(MediaPlayer.create(Game.this, R.raw.correct));
			release(MediaPlayer.create(Game.this, R.raw.incorrect));
			release(MediaPlayer.create(Game.this, R.raw.metronome));
			release(MediaPlayer.create(Game.this, R.raw.bonus));
		}

		private void release(MediaPlayer player) {
			if(player != null) {
				player.release();
			}
		}

		public void setSound(boolean on) {
			this._soundOn = on;
		}

		public void playMetronomeSound(){ 
			this.playSound(R.raw.metronome); 
		}
		public void playIncorrectSound(){ 
			this.playSound(R.raw.incorrect); 
		}
		public void playCorrectSound(){ 
			this.playSound(R.raw.correct); 
		}
		public void playBonusSound(){ 
			this.playSound(R.raw.bonus); 
		}

		private void playSound(int pResId){
			// With sound off, no player is created.
			if(this._soundOn){
				_player = MediaPlayer.create(Game.this, pResId);
				if(_player != null){
					_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					_player.start();
				}
			}
		}

		/**
		 * Stops only the most recent player; isPlaying throws IllegalStateException on an already
		 * released player, and that exception is ignored here.
		 */
		public void stop(){
			if(this._soundOn){
				if(_player != null){
					try {
						if(_player.isPlaying()){
							_player.stop();
						}
					} catch (IllegalStateException e){						
					}
					_player.release();
				}
			}
		}	
	}

	class VibratorManager {
		private boolean _vibratorOn = true;
		private Vibrator _vibrator = null;
		/**
		 * Vibration length in milliseconds for Vibrator.vibrate.
		 */
		public static final int DELAY = 100;

		public VibratorManager(Context context){
			// A null Vibrator service is tolerated: vibrate and stop then do nothing.
			setVibrator(Preferences.getShakeOn(getBaseContext()));
			_vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}

		public void setVibrator(boolean on) {
			this._vibratorOn = on;
		}

		public void vibrate() {
			if(this._vibratorOn) {
				if(_vibrator != null) {
					_vibrator.vibrate(DELAY);
				}
			}
		}

		public void stop(){
			if(this._vibratorOn){
				if(_vibrator != null){
					_vibrator.cancel();
				}
			}
		}
	}


	/**
	 * Converts milliseconds to zero-padded MM:SS, truncating partial seconds, e.g. 65999 gives 65
	 * s, 1 min 5 s, "01:05"; minutes are not capped, so 6000000 gives "100:00".
	 */
	public static String formatTime(long pMilliSeconds){
		String vMin = null;
		String vSec = null;
		long vSeconds = pMilliSeconds / 1000;
		long vMins	= vSeconds / 60;

		vSeconds = vSeconds % 60;

		vMin = vMins < 10 ? "0" + vMins : String.valueOf(vMins);
		vSec = vSeconds < 10 ? "0" + vSeconds : String.valueOf(vSeconds);

		return vMin + ":"+ vSec;
	}

	/**
	 * Keeps the last four characters of the zero-padded score, e.g. 42 gives "0042"; 12345 gives
	 * "2345", so digits above four are dropped.
	 */
	public static String formatScore(int pScore) {
		String vScore = null;

		vScore = "0000" + pScore;

		return vScore.substring(vScore.length() - 4);
	}

	/**
	 * Packs the round's statistics as extras: reaction time truncated to int, accuracy scaled to a
	 * percentage (0.875 gives 87), and a new-high-score flag. Returns null when there is no
	 * engine.
	 */
	private Intent createIntent(Class<?> nextActivity) {
		Intent vIntent = null;
		
		if(this._engine != null) {
			vIntent = new Intent(this, nextActivity);
			
			vIntent.putExtra(Results.KEY_REACTION_TIME, (int)this._engine.reactionTime());
			vIntent.putExtra(Results.KEY_TOTAL_CORRECT, this._engine.numberOfCorrectResponse());
			vIntent.putExtra(Results.KEY_ACCURACY, (int)(this._engine.accuracy()*100));
			if(HighScoresManager.sharedInstance(this).isNewHighScore(this._engine.score())) {
				vIntent.putExtra(Results.KEY_NEW_HIGH_SCORE, true);
			} else {
				vIntent.putExtra(Results.KEY_NEW_HIGH_SCORE, false);
			}
			vIntent.putExtra(Results.KEY_SCORE, this._engine.score());
		}
		
		return vIntent;
	}
}
