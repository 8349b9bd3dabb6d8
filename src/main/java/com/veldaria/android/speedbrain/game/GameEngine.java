/*
 * Runs a timed symbol-matching round. selectSerie loads three drawables for a serie, reset picks
 * that serie's list, and changeToNextSymbol then shows symbols one at a time while keeping the
 * previous one in lastSymbol. Each answer to respondCurrentSymbolMatchLastOne says whether the
 * current symbol equals the previous one, and the engine scores it, tracks streaks and statistics,
 * and grows or shrinks a bonus time that holds the score multiplier up. tickBonus drains that
 * bonus on a timer and drops the multiplier to 1x when it runs out, and changes are reported to
 * the delegate cast to IGameEngineDelegate.
 */
package com.veldaria.android.speedbrain.game;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.veldaria.android.common.game.CommonTimedGameEngine;
import com.veldaria.android.speedbrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameEngine extends CommonTimedGameEngine {

	public static final String SELECTED_SERIE = "SELECTED_SERIE";

	/**
	 * Indexed by _currentScoreMultiplierIndex; combined with SCORE_BASE_POINT, a right answer is
	 * worth 10, 30, 80 or 150 points.
	 */
	public static final int[] SCORE_MULTIPLIERS = { 1, 3, 8, 15 };
	/**
	 * Must equal the array length, since it caps the multiplier index at 3.
	 */
	public static final int SCORE_MULTIPLIERS_SIZE = 4;

	public static final String[] SERIES = { "1", "2", "3" };
	public static final int NB_SYMBOLS_BY_SERIE = 3;
	/**
	 * Row is serie minus 1 and column is symbol minus 1; every row holds NB_SYMBOLS_BY_SERIE ids,
	 * which loadSymbols relies on.
	 */
	public static final int[][] SYMBOLS_SERIES = {
			// Serie 1
			{ R.drawable.blue_green_symbol, R.drawable.blue_red_symbol,
					R.drawable.blue_symbol },
			// Serie 2
			{ R.drawable.circle, R.drawable.square, R.drawable.triangle },
			// Serie 3
			{ R.drawable.geometric_green, R.drawable.geometric_red,
					R.drawable.geometric_yellow }
	};

	public static final int SCORE_BASE_POINT = 10;

	/**
	 * Five right answers in a row add five seconds of bonus and raise the multiplier one step.
	 */
	public static final int SCORE_CONSECUTIVE_EDGE = 5; // consecutive correct
														// answers

	public Symbol currentSymbol;
	/**
	 * Symbol shown before currentSymbol; answers compare the two by identity.
	 */
	public Symbol lastSymbol;

	private int _serieId = 0;

	private Context _context;
	/**
	 * Null until selectSerie runs and again after dealloc; reset only picks symbols while it is
	 * set.
	 */
	private Map<String, List<Symbol>> _symbolsBySerie;
	private List<Symbol> _symbols;

	private int _currentScoreMultiplierIndex;
	private int _consecutiveCorrectResponse;
	private int _numberOfResponse;
	private int _numberOfCorrectResponse;
	/**
	 * Marks that the previous answer was wrong, so the next answer counts toward errorRecovery.
	 */
	private boolean _isLastResponseIncorrect;
	private int _numberOfCorrectResponseAfterIncorrect;
	private int _numberOfIncorrectResponseAfterIncorrect;

	// Constructor //
	public GameEngine(Context context) {
		super();
		_context = context;

	}

	/**
	 * After this, selectSerie and reset must run again before symbols can be drawn.
	 */
	public void dealloc() {
		currentSymbol = null;
		lastSymbol = null;

		_symbols = null;
		_symbolsBySerie = null;
	}

	public void loadSymbols(String serieNum) {
		// A new map on each call keeps only the requested serie, so the lookup below finds nothing
		// and a fresh list is always made.
		_symbolsBySerie = new HashMap<String, List<Symbol>>();

		List<Symbol> lc_symbols = _symbolsBySerie.get(serieNum);

		if (lc_symbols == null) {
			lc_symbols = new ArrayList<Symbol>();
			_symbolsBySerie.put(serieNum, lc_symbols);
		}

		// serieNum must parse to 1, 2 or 3 to index SYMBOLS_SERIES.
		int i = Integer.parseInt(serieNum);

		for (int j = 1; j < (NB_SYMBOLS_BY_SERIE + 1); j++) {

			final int resId = SYMBOLS_SERIES[i - 1][j - 1];
			Drawable lc_drawable = _context.getResources().getDrawable(resId);

			// Names join serie and position, e.g. the third symbol of serie 2 is 2_3.
			Symbol lc_symbol = new Symbol(lc_drawable, i + "_" + j);
			lc_symbols.add(lc_symbol);
		}
	}

	public void changeToNextSymbol() {
		final int lc_count = _symbols.size();
		// The first pick of a round is uniform over the list.
		if (currentSymbol == null) {
			final int lc_randomIndex = random.nextInt(lc_count);

			currentSymbol = _symbols.get(lc_randomIndex);
		} else {
			lastSymbol = currentSymbol;

			// Half the time the symbol stays, giving a match; otherwise a different one is drawn
			// among count-1 slots, skipping the current index, e.g. with 3 symbols and current
			// index 1, a draw of 0 stays 0 and a draw of 1 becomes 2.
			if (random.nextInt(100) < 50) {
				int lc_randomIndex = random.nextInt(lc_count - 1);
				final int lc_currentSymbolIndex = _symbols
						.indexOf(currentSymbol);

				if (lc_randomIndex >= lc_currentSymbolIndex) {
					lc_randomIndex++;
				}

				currentSymbol = _symbols.get(lc_randomIndex);
			}
		}

		if (delegate != null)
			((IGameEngineDelegate) delegate)
					.gameEngineDidChangeCurrentSymbol(this);
	}

	public void reset() {
		super.reset();

		currentSymbol = null;
		lastSymbol = null;

		_consecutiveCorrectResponse = 0;
		_currentScoreMultiplierIndex = 0;

		_numberOfResponse = 0;
		_numberOfCorrectResponse = 0;

		_isLastResponseIncorrect = false;
		_numberOfCorrectResponseAfterIncorrect = 0;
		_numberOfIncorrectResponseAfterIncorrect = 0;

		// The list is looked up by the id selectSerie stored.
		if (_symbolsBySerie != null) {
			_symbols = _symbolsBySerie.get(String.valueOf(_serieId));
			changeToNextSymbol();
		}

	}

	public void selectSerie(int serieId) {
		_serieId = serieId;
		loadSymbols(String.valueOf(serieId));
	}

	// CommonTimedGameEngine //
	public void start() {
		super.start();

		// If reset already chose a symbol, this moves it into lastSymbol so the first answer has
		// something to compare against.
		changeToNextSymbol();
	}

	public void tickBonus() {
		updateBonusTime();
		if (bonusTime > 0) {
			sheduleBonusTimerWithInterval(bonusTime % INTERVAL);
		} else {
			// Once the bonus is used up the timer stops and the multiplier falls back to 1x.
			invalidateBonusTimer();
			if (delegate != null) {
				_currentScoreMultiplierIndex = 0;
				((IGameEngineDelegate) delegate)
						.gameEngineDidUpdateScoreMultiplier(this);
			}
		}
	}

	public int scoringPoint() {
		return SCORE_MULTIPLIERS[_currentScoreMultiplierIndex] * SCORE_BASE_POINT;
	}

	public double reactionTime() {
		// Average playedTime per answer; 0 before any answer.
		return _numberOfResponse > 0 ? playedTime / _numberOfResponse : 0;
	}

	public double accuracy() {
		// Share of right answers, e.g. 7 of 10 gives 0.7; 1 before any answer.
		return _numberOfResponse > 0 ? ((double) _numberOfCorrectResponse / (double) _numberOfResponse)
				: 1;
	}

	public double errorRecovery() {
		final int lc_totalRecovery = _numberOfCorrectResponseAfterIncorrect
				+ _numberOfIncorrectResponseAfterIncorrect;

		// Share of right answers among those that directly follow a wrong one; 1 when no answer
		// has followed a wrong one.
		return lc_totalRecovery > 0 ? ((double) _numberOfCorrectResponseAfterIncorrect / (double) (_numberOfCorrectResponseAfterIncorrect + _numberOfIncorrectResponseAfterIncorrect))
				: 1;
	}

	/**
	 * in_bool is the player's claim that the current symbol equals the previous one.
	 */
	public void respondCurrentSymbolMatchLastOne(boolean in_bool) {
		_numberOfResponse++;

		boolean lc_correct = false;
		// Symbols come from one list, so identity means the same symbol; saying match is right
		// when they are the same, saying no match is right when they differ, and with no previous
		// symbol yet only no match is right.
		if (currentSymbol == lastSymbol) {// Same pointer means same object
			lc_correct = in_bool;
		} else if (!in_bool) {
			lc_correct = true;
		}

		if (lc_correct) {
			_consecutiveCorrectResponse++;
			_numberOfCorrectResponse++;

			if (_isLastResponseIncorrect) {
				_numberOfCorrectResponseAfterIncorrect++;
			}
			_isLastResponseIncorrect = false;

		} else {
			_consecutiveCorrectResponse = 0;

			if (_isLastResponseIncorrect)
				_numberOfIncorrectResponseAfterIncorrect++;

			_isLastResponseIncorrect = true;

			// Wrong answers cut the bonus: halved above 10 s, else 5 s less; e.g. 16 s becomes 8
			// s, then 3 s, then below zero, which the next check sets to 0.
			if (bonusTime > 10 * 1000.0) {
				bonusTime /= 2;
			} else {
				bonusTime -= 5 * 1000L;
			}

			if (bonusTime < 1 * 1000.0) {
				bonusTime = 0;

				_currentScoreMultiplierIndex = 0;
				if (delegate != null){
					((IGameEngineDelegate) delegate)
							.gameEngineDidUpdateScoreMultiplier(this);
				}
			}
		}

		// Checked before scoring, so the fifth right answer in a row already earns the raised
		// multiplier, e.g. 30 points instead of 10.
		if (_consecutiveCorrectResponse >= SCORE_CONSECUTIVE_EDGE) {
			bonusTime += 5 * 1000.0;
			_consecutiveCorrectResponse = 0;

			if (_currentScoreMultiplierIndex < SCORE_MULTIPLIERS_SIZE - 1) {
				_currentScoreMultiplierIndex++;
				if (delegate != null)
					((IGameEngineDelegate) delegate)
							.gameEngineDidUpdateScoreMultiplier(this);
			}
		}

		if (bonusTime > 0) {
			// The timer starts once per bonus period; lastBonusTickTime gives the first tick its
			// starting point.
			if (bonusTimer == null) {
				lastBonusTickTime = System.currentTimeMillis();
				sheduleBonusTimerWithInterval(INTERVAL);

			}
		} else {
			// With no bonus the multiplier stays at 1x, and the delegate is told after each such
			// answer.
			_currentScoreMultiplierIndex = 0;

			if (delegate != null)
				((IGameEngineDelegate) delegate)
						.gameEngineDidUpdateScoreMultiplier(this);
		}

		if (lc_correct) {
			score += scoringPoint();
			if (delegate != null)
				delegate.gameEngineDidUpdateScore(this);
		}

		if (lc_correct) {
			if (delegate != null)
				((IGameEngineDelegate) delegate).gameEngineDidReceiveRightAnswer(this);
		} else {
			if (delegate != null)
				((IGameEngineDelegate) delegate).gameEngineDidReceiveWrongAnswer(this);
		}

		// Drawn last so the callbacks above still see the answered pair.
		changeToNextSymbol();

	}

	public long bonusTime() {
		return bonusTime;
	}

	public int numberOfCorrectResponse() {
		return _numberOfCorrectResponse;
	}

}
