/*
 * Adds a 45 second game countdown and an optional bonus countdown to the base engine. An Android
 * CountDownTimer fires every INTERVAL ms and calls updateGameTime, which charges elapsed
 * wall-clock time against gameTime and ends the game at zero. A java.util.Timer chain drives the
 * bonus countdown through tickBonus. pause cancels both timers after charging elapsed time, and
 * resume restarts them through tick and tickBonus. The delegate must implement
 * ICommonTimedGameEngineDelegate, since every time update casts it to that type.
 */
package com.veldaria.android.common.game;

import android.os.CountDownTimer;

import java.util.Timer;
import java.util.TimerTask;

public class CommonTimedGameEngine extends CommonGameEngine {
	public final static long INTERVAL = 1000; //ms
	/**
	 * Full game length in ms, and the value gameTime and _remainingTime start from after reset.
	 */
	public final static long TIME = 45000; //ms
	public final static long PLAY_TIME_INTERVAL = 45; //s
	
	protected CompteARebours _countDownTimerGame;
	/**
	 * Holds the ms left while no game timer runs, but the start timestamp while one runs;
	 * sheduleGameTimerWithInterval and invalidateGameTimer switch between the two meanings.
	 */
	private long _remainingTime;
	
	/**
	 * Game time left in ms, lowered by updateGameTime and clamped at 0.
	 */
	protected long gameTime;
	protected long playedTime;
	/**
	 * Timestamp of the last charge against gameTime; start and resume set it so paused time is not
	 * charged.
	 */
	protected long lastTickTime;
	
	protected Timer bonusTimer;
	/**
	 * Bonus ms left, clamped at 0 by updateBonusTime; tickBonus reschedules only while it is
	 * positive.
	 */
	protected long bonusTime;
	protected long lastBonusTickTime;
	
	
	public CommonTimedGameEngine() {
		super();
		_countDownTimerGame = null;
		_remainingTime = TIME;
	}
	

	/**
	 * Timers are not cancelled here, so a running countdown keeps charging the restored time.
	 */
	@Override
	public void reset() {
		super.reset();
		_remainingTime = TIME;
		gameTime = TIME;
		playedTime = TIME;
		lastTickTime = 0;
		bonusTime = 0;
		lastBonusTickTime = 0;
	}


	/**
	 * Restarts the countdown for the time left. Example: a timer started at t=1000 and rescheduled
	 * at t=4000 gets 45000-(4000-1000)=42000 ms, and _remainingTime then becomes the new start
	 * timestamp.
	 */
	public void sheduleGameTimerWithInterval(long in_interval) {
		if (_countDownTimerGame != null) {
			  _countDownTimerGame.cancel();
			  _countDownTimerGame = null;
			  _remainingTime = TIME - (System.currentTimeMillis() - _remainingTime);
		  }
		  _countDownTimerGame = new CompteARebours(_remainingTime, in_interval);
		  _countDownTimerGame.start();
		  _remainingTime = System.currentTimeMillis();
	}


	public void invalidateGameTimer() {
		if (_countDownTimerGame != null) {
			  _countDownTimerGame.cancel();
			  _countDownTimerGame = null;
			  _remainingTime = TIME - (System.currentTimeMillis() - _remainingTime);
		  }
	}


	public void invalidateBonusTimer() {
		if (bonusTimer != null) {
			bonusTimer.cancel();
			bonusTimer.purge();
			bonusTimer = null;
		}
	}


	/**
	 * The task fires once after in_interval ms and tickBonus schedules the next one, so bonus
	 * ticks form a chain. It runs on the Timer's own thread, not the UI thread.
	 */
	public void sheduleBonusTimerWithInterval(long in_interval) {
		if (bonusTimer != null) {
			bonusTimer.cancel();
			bonusTimer = null;
		}
		TimerTask timerTask = new TimerTask() {
		    public void run() {
		        tickBonus();
		    }
		};

		bonusTimer = new Timer();
		
		// Shedule timer task
		bonusTimer.schedule(timerTask, in_interval);
	}


	@Override
	public void start() {
		// lastTickTime is set first so the first charge covers only time since start; super.start
		// runs last, so the delegate is told once the timer is running.
		lastTickTime = System.currentTimeMillis();
		sheduleGameTimerWithInterval(INTERVAL);
		super.start();
	}


	/**
	 * Both timers are cancelled before super.end so no later tick charges time or ends the game
	 * again.
	 */
	public void end() {
		// Calcul du temps passé effectivement à jouer
		playedTime = TIME - gameTime;
		invalidateBonusTimer();
		invalidateGameTimer();
		super.end();
	}


	@Override
	public boolean endedNormaly() {
		// Normal means the countdown reached 0; ending with, say, 3000 ms left reports false.
		return (gameTime == 0);
	}

	
	public void pause() {
		// Timers are cancelled before the elapsed time is charged to gameTime; super.pause() sets
		// isPaused afterwards, so a second pause skips this block. Without a delegate the engine
		// is not paused, so its timers keep running.
		if (!isPaused && isStarted && delegate != null) {
			invalidateGameTimer();
			invalidateBonusTimer();
			updateGameTime();
			if(bonusTime > 0)
				updateBonusTime();
		}
		super.pause();
	}


	@Override
	public void resume() {
		// Resetting both timestamps keeps paused time from being charged. tick then restarts the
		// game timer, or ends the game if no time is left, in which case super.resume sees
		// isStarted false and does nothing.
		if (isPaused && isStarted) {
			lastTickTime = System.currentTimeMillis();
			tick();
			
			lastBonusTickTime = System.currentTimeMillis();
			tickBonus();
		}
		super.resume();
	}
	

	/**
	 * Charges wall time since lastTickTime. Example: gameTime 45000, last tick at 10000 and now
	 * 11000 give 44000. A charge past zero clamps to 0. A delegate not implementing
	 * ICommonTimedGameEngineDelegate throws ClassCastException here.
	 */
	public void updateGameTime() {
		long lc_now = System.currentTimeMillis();
		gameTime -= (lc_now - lastTickTime);
		lastTickTime = lc_now;
		if (gameTime < 0) {	gameTime = 0; }
		if (delegate != null) {
			((ICommonTimedGameEngineDelegate)delegate).gameEngineDidIncrementTime(this);
		}
	}
	
	
	public void tick() {
		updateGameTime();
		
		if (gameTime > 0) {
			// Shedule next tick
			sheduleGameTimerWithInterval(INTERVAL);
		} else {
			// Stop the game
			end();
		}

	}

	
	public void updateBonusTime() {
		long lc_now = System.currentTimeMillis();
		bonusTime -= (lc_now - lastBonusTickTime);
		lastBonusTickTime = lc_now;
		if (bonusTime < 0) {	bonusTime = 0; }
		if (delegate != null) {
			((ICommonTimedGameEngineDelegate)delegate).gameEngineDidUpdateBonusTime(this);
		}
	}

	
	public void tickBonus() {
		updateBonusTime();
		
		// bonusTime % INTERVAL puts the next tick on the next whole second left: with 2300 ms left
		// the next tick comes after 300 ms, leaving 2000. An exact multiple of 1000 gives 0, so
		// the task runs at once.
		if (bonusTime > 0) {
			// Shedule next tick
			sheduleBonusTimerWithInterval(bonusTime % INTERVAL);
		} else {
			invalidateBonusTimer();
		}
	}


	/**
	 * Game countdown on the Android timer; each callback charges time through updateGameTime or
	 * ends the game.
	 */
	class CompteARebours extends CountDownTimer {
		private long _millisInFuture;
		
		public CompteARebours(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			_millisInFuture = millisInFuture;
		}
		
	  
	    @Override
	    public void onTick(long millisUntilFinished) {
	    	// _millisInFuture mirrors the timer's own count and is exposed through
	    	// getMillisInFuture; game logic uses gameTime.
	    	_millisInFuture = millisUntilFinished;
	    	updateGameTime();
	    	if(gameTime <= 0) {
				// Stoppe la partie
				end();
			}
	    }


	    @Override
	    public void onFinish() {
	    	_millisInFuture = 0;
	    	// gameTime is forced to 0 so endedNormaly reports a normal end even if wall-clock
	    	// charging left a small remainder.
	    	gameTime = _millisInFuture;
	    	end();
	    }
	    
	    public long getMillisInFuture() {
	    	return _millisInFuture;
	    }
	}
	
	
	public long gameTime() {
		return gameTime;
	}
}
