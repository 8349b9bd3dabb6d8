/*
 * These Robolectric tests check the state changes of CommonTimedGameEngine as its delegate hears
 * them. The delegate adds one word to heard for each start, pause, resume or end callback, and
 * each test compares that list after a run of calls. The tests expect calls made out of order or
 * repeated to add nothing, and an end reached before the clock runs out to report normally as
 * false. They also expect an engine with no delegate to refuse to pause.
 */
package com.veldaria.android.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedEngineTest {

	private final List<String> heard = new ArrayList<String>();

	private final ICommonTimedGameEngineDelegate delegate = new ICommonTimedGameEngineDelegate() {
		public void gameEngineDidStart(CommonGameEngine ge) { heard.add("start"); }
		public void gameEngineDidPause(CommonGameEngine ge) { heard.add("pause"); }
		public void gameEngineDidResume(CommonGameEngine ge) { heard.add("resume"); }
		public void gameEngineDidUpdateScore(CommonGameEngine engine) { }
		public void gameEngineDidEnd_normally(CommonGameEngine engine, boolean normally) { heard.add("end " + normally); }
		public void gameEngineDidIncrementTime(CommonTimedGameEngine gameEngine) { }
		public void gameEngineDidUpdateBonusTime(CommonTimedGameEngine gameEngine) { }
	};

	private CommonTimedGameEngine newEngine() {
		CommonTimedGameEngine engine = new CommonTimedGameEngine();
		// reset runs before the delegate is attached, so nothing reset reports reaches heard.
		engine.reset();
		engine.delegate = delegate;
		return engine;
	}

	@Test
	public void eachStateChangeIsHeardOnceAndAnEarlyEndIsNotNormal() {
		CommonTimedGameEngine engine = newEngine();
		// The pause before start, the second pause, the second resume and the second end are all
		// expected to be ignored, which leaves exactly four entries.
		engine.pause();
		engine.start();
		engine.pause();
		engine.pause();
		engine.resume();
		engine.resume();
		engine.end();
		engine.end();
		assertEquals(List.of("start", "pause", "resume", "end false"), heard);
		assertFalse(engine.isStarted());
	}

	@Test
	public void aGameThatRanItsClockOutEndsNormallyOnce() {
		CommonTimedGameEngine engine = newEngine();
		engine.start();
		// Advancing the main looper by 46 seconds lets the engine's clock run out, so the test
		// expects gameTime 0 and an end reported as normal.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		engine.end();
		assertEquals(List.of("start", "end true"), heard);
		assertEquals(0, engine.gameTime());
	}

	@Test
	public void withoutADelegateTheEngineIsNeverPaused() {
		// A plain CommonGameEngine with no delegate is expected to stay unpaused after pause.
		CommonGameEngine engine = new CommonGameEngine();
		engine.start();
		engine.pause();
		assertFalse(engine.isPaused());
	}
}
