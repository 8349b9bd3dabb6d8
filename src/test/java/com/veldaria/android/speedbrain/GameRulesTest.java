/*
 * These tests check GameEngine's scoring rules on series 1 without playing a game. answer copies
 * currentSymbol into lastSymbol, so a reply of true is right and false is wrong. set writes the
 * private long fields of CommonTimedGameEngine by reflection, and the bonus timer is invalidated
 * after each test. The last tests fix CommonGameEngine.random to force the symbol draw, and check
 * how Game formats time and score.
 */
package com.veldaria.android.speedbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.veldaria.android.common.game.CommonGameEngine;
import com.veldaria.android.common.game.CommonTimedGameEngine;
import com.veldaria.android.speedbrain.game.GameEngine;
import com.veldaria.android.speedbrain.game.Symbol;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameRulesTest extends AppHarness {

	private GameEngine engine;

	@Before
	public void newEngine() {
		engine = new GameEngine(context);
		engine.selectSerie(1);
		engine.reset();
	}

	@After
	public void stopBonusTimer() {
		engine.invalidateBonusTimer();
	}

	private void set(String name, long value) throws Exception {
		Field field = CommonTimedGameEngine.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setLong(engine, value);
	}

	/** Answers with the symbols set so that the answer is right or wrong. */
	private void answer(boolean right) {
		engine.lastSymbol = engine.currentSymbol;
		engine.respondCurrentSymbolMatchLastOne(right);
	}

	@Test
	public void answersAreJudgedAgainstTheLastSymbol() {
		// The four replies are judged as follows. Same symbol with true is right, different with
		// false is right, same with false is wrong, and different with true is wrong. That gives 2
		// correct, 20 points at 10 each, and an accuracy of 0.5.
		Symbol other = new Symbol(null, "other");
		engine.lastSymbol = engine.currentSymbol;
		engine.respondCurrentSymbolMatchLastOne(true);
		engine.lastSymbol = other;
		engine.respondCurrentSymbolMatchLastOne(false);
		engine.lastSymbol = engine.currentSymbol;
		engine.respondCurrentSymbolMatchLastOne(false);
		engine.lastSymbol = other;
		engine.respondCurrentSymbolMatchLastOne(true);
		assertEquals(2, engine.numberOfCorrectResponse());
		assertEquals(20, engine.score());
		assertEquals(0.5, engine.accuracy(), 0);
	}

	@Test
	public void streaksOfFiveRaiseTheMultiplierUpToItsCap() {
		// The first four right answers score 10 each. The fifth raises scoringPoint to 30 and
		// scores 30, for a total of 70, and sets the bonus time to 5000. Twenty more right answers
		// are expected to stop the multiplier at 150.
		for (int i = 0; i < 4; i++)
			answer(true);
		assertEquals(10, engine.scoringPoint());
		answer(true);
		assertEquals(30, engine.scoringPoint());
		assertEquals(70, engine.score());
		assertEquals(5000, engine.bonusTime());
		for (int i = 0; i < 20; i++)
			answer(true);
		assertEquals(150, engine.scoringPoint());
	}

	@Test
	public void wrongAnswersCostBonusTimeAndFinallyTheMultiplier() throws Exception {
		for (int i = 0; i < 5; i++)
			answer(true);
		// The timer is stopped first, so the bonus time written next changes only through wrong
		// answers. The expected steps are 16000 to 8000, then to 3000, then to 0. Only the last
		// step drops scoringPoint from 30 to 10.
		engine.invalidateBonusTimer();
		set("bonusTime", 16000);
		answer(false);
		assertEquals(8000, engine.bonusTime());
		answer(false);
		assertEquals(3000, engine.bonusTime());
		assertEquals(30, engine.scoringPoint());
		answer(false);
		assertEquals(0, engine.bonusTime());
		assertEquals(10, engine.scoringPoint());
	}

	@Test
	public void accuracyErrorRecoveryAndReactionTime() throws Exception {
		// Before any answer, accuracy and errorRecovery are expected to be 1 and reactionTime 0.
		assertEquals(1, engine.accuracy(), 0);
		assertEquals(1, engine.errorRecovery(), 0);
		assertEquals(0, engine.reactionTime(), 0);
		engine.start();
		// The replies are wrong, right, wrong, wrong, right. That makes 2 right out of 5 for an
		// accuracy of 0.4, and 2 of the 3 errors followed by a right answer for an errorRecovery
		// of 2/3. With gameTime set to 30000, the expected reactionTime is 3000.
		for (boolean right : new boolean[] { false, true, false, false, true })
			answer(right);
		set("gameTime", 30000);
		engine.end();
		assertEquals(0.4, engine.accuracy(), 1e-9);
		assertEquals(2.0 / 3, engine.errorRecovery(), 1e-9);
		assertEquals(3000, engine.reactionTime(), 0);
	}

	@Test
	public void aChangedSymbolIsNeverTheSkippedOne() throws Exception {
		// Each symbol in turn is made current and the draw is forced to 0 and then 1. nextInt
		// returns 0 whenever its bound is 100. Both draws are expected to give a symbol other than
		// the current one, and the two results are expected to differ from each other.
		Field symbolsField = GameEngine.class.getDeclaredField("_symbols");
		symbolsField.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<Symbol> symbols = (List<Symbol>) symbolsField.get(engine);
		for (int current = 0; current < symbols.size(); current++) {
			Set<Symbol> drawn = new HashSet<Symbol>();
			for (final int draw : new int[] { 0, 1 }) {
				CommonGameEngine.random = new Random() {
					@Override
					public int nextInt(int bound) {
						return bound == 100 ? 0 : draw;
					}
				};
				engine.currentSymbol = symbols.get(current);
				engine.changeToNextSymbol();
				assertNotEquals(symbols.get(current), engine.currentSymbol);
				drawn.add(engine.currentSymbol);
			}
			assertEquals(2, drawn.size());
		}
	}

	@Test
	public void timeAndScoreAreFormattedForTheScreen() {
		// formatTime turns milliseconds into two-digit minutes and seconds, so 125000 gives 02:05
		// and 3600000 gives 60:00. formatScore pads to four digits and keeps only the last four,
		// so 123456 gives 3456.
		assertEquals("00:00", Game.formatTime(0));
		assertEquals("02:05", Game.formatTime(125000));
		assertEquals("60:00", Game.formatTime(3600000));
		assertEquals("0042", Game.formatScore(42));
		assertEquals("3456", Game.formatScore(123456));
	}
}
