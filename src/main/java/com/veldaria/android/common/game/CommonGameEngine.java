/*
 * Holds the started, paused and score state of one game and reports each state change to an
 * optional delegate. One shared engine is built lazily by sharedInstance. pause and resume do
 * nothing before start, and end acts only once per start. Subclasses override endedNormaly to tell
 * the delegate how the game finished.
 */
package com.veldaria.android.common.game;

import android.content.Context;

import com.veldaria.android.speedbrain.game.GameEngine;

import java.util.Random;

public class CommonGameEngine {

	private static CommonGameEngine _sharedInstance = null;
	/**
	 * Shared by all engines and replaced by every constructor call.
	 */
	public static Random random = null;
	
	protected boolean isStarted;
	protected boolean isPaused;
	protected int score;
	public IGameEngineDelegate delegate;
	

	protected CommonGameEngine() {
		random = new Random();
		score = 0;
		isStarted = false;
		isPaused = false;
		delegate = null;
	}

	
	/**
	 * Only the first call's context is used; later calls return the existing engine whatever
	 * context they pass.
	 */
	public static CommonGameEngine sharedInstance(Context context) {
		if (_sharedInstance == null) {
			_sharedInstance = new GameEngine(context);
		}

		return _sharedInstance;
	}


	public void reset() {
		score = 0;
		isStarted = false;
		isPaused = false;
	}
	

	public void start() {
		isStarted = true;
		if (delegate != null) {
			delegate.gameEngineDidStart(this);
		}
	}
	

	public void pause() {
		// Without a delegate, pause does nothing, so isPaused stays false.
		if (!isPaused && isStarted && delegate != null) {
			isPaused = true;
			delegate.gameEngineDidPause(this);
		}
	}


	public void resume() {
		if (isPaused && isStarted) {
			isPaused = false;
			if (delegate != null) {
				delegate.gameEngineDidResume(this);
			}
		}
	}
	
	public boolean endedNormaly() {
		return true;
	}
	
	
	public void end() {
		if (isStarted) {
			isStarted = false;
			if (delegate != null) {
				// The flag comes from endedNormaly, which is always true here unless a subclass
				// overrides it.
				delegate.gameEngineDidEnd_normally(this, this.endedNormaly());
			}
		}
	}

	
	public int score() {
		return score;
	}


	public boolean isStarted() {
		return isStarted;
	}


	public boolean isPaused() {
		return isPaused;
	}

}
