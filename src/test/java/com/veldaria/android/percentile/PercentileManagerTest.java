package com.veldaria.android.percentile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Against the shipped table: 120, 250, 400, 650, 900, 1150, 1400, 1600, 1900. */
@RunWith(RobolectricTestRunner.class)
public class PercentileManagerTest {

	/**
	 * Returns the score of the table row that percentileForScore picks for the given score.
	 */
	private static int nearest(int score) {
		return PercentileManager.defaultPercentileManager(RuntimeEnvironment.getApplication()).percentileForScore(score).score;
	}

	@Test
	public void theNearestRowWinsAndTiesGoToTheLowerOne() {
		// Both 250 and 400 lie 75 away from 325, and the lower row wins. At 326 the row 400 is
		// nearer, 74 against 76.
		assertEquals(400, nearest(400));
		assertEquals(400, nearest(420));
		assertEquals(250, nearest(325));
		assertEquals(400, nearest(326));
	}

	@Test
	public void scoresOutsideTheTableTakeItsEnds() {
		// 0 lies below the first row and 5000 above the last, so each is expected to take the row
		// at that end.
		assertEquals(120, nearest(0));
		assertEquals(1900, nearest(5000));
	}
}
