/*
 * These Robolectric tests check HighScoresManager's ranked table, which holds at most ten entries,
 * and its round trip through HIGHSCORES_FILE. reload clears the private static _instance by
 * reflection, so sharedInstance builds a new manager that reads the file, as after an app restart.
 * The empty method runs reload before each test.
 */
package com.veldaria.android.highscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.OutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighScoresManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A manager made anew, reading whatever file the last one wrote. */
	private static HighScoresManager reload(Context context) throws Exception {
		Field instance = HighScoresManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return HighScoresManager.sharedInstance(context);
	}

	private HighScoresManager scores;

	@Before
	public void empty() throws Exception {
		scores = reload(context);
	}

	@Test
	public void newScoresGoAboveEqualOnesAndNeverWhenZero() {
		// With 900, 500 and 300 in the table, a new 500 is expected at index 1, above the equal
		// score, and 100 at index 3. Zero and negative scores return -1 and are not stored, so
		// adding the tie brings the count to 4.
		scores.addScore_forName(900, "a");
		scores.addScore_forName(500, "b");
		scores.addScore_forName(300, "c");
		assertEquals(1, scores.indexForNewScore(500));
		assertEquals(3, scores.indexForNewScore(100));
		assertEquals(-1, scores.addScore_forName(0, "zero"));
		assertEquals(-1, scores.addScore_forName(-5, "negative"));
		assertEquals(1, scores.addScore_forName(500, "tie"));
		assertEquals("tie", scores.nameAtIndex(1));
		assertEquals(4, scores.numberOfScores());
	}

	@Test
	public void theEleventhEntryIsDropped() {
		// The table fills with 10 through 100. A 5 would not place. Adding 55 is expected to drop
		// 10, which leaves 20 last at index 9 and nothing at index 10.
		for (int i = 1; i <= 10; i++)
			scores.addScore_forName(i * 10, "p" + i);
		assertEquals(-1, scores.indexForNewScore(5));
		scores.addScore_forName(55, "late");
		assertEquals(10, scores.numberOfScores());
		assertEquals(20, scores.scoreAtIndex(9).intValue());
		assertNull(scores.scoreAtIndex(10));
	}

	@Test
	public void theTableIsWrittenAndReadBack() throws Exception {
		// Saving an empty table is expected to create no file at all.
		scores.saveHighScores();
		assertFalse(context.getFileStreamPath(HighScoresManager.HIGHSCORES_FILE).exists());
		scores.addScore_forName(700, "ann");
		scores.addScore_forName(800, "bob");
		scores.saveHighScores();
		HighScoresManager again = reload(context);
		assertEquals(2, again.numberOfScores());
		assertEquals("bob", again.nameAtIndex(0));
		assertEquals(700, again.scoreAtIndex(1).intValue());
		// After the reload, lastScoreName is expected to be bob, who is both the last name added
		// and the top one.
		assertEquals("bob", again.lastScoreName);
	}

	@Test
	public void malformedRowsAreSkippedAndANameMayHoldCommas() throws Exception {
		try (OutputStream out = context.openFileOutput(HighScoresManager.HIGHSCORES_FILE, Context.MODE_PRIVATE)) {
			// Of the five rows, "lonely" has no comma and "x,y,notanumber" has no numeric score,
			// so both are expected to be skipped. "ann,smith,9" splits at its last comma into the
			// name "ann,smith" and the score 9. The three rows kept are ordered 12, 9, 7.
			out.write("bob,12\nlonely\nx,y,notanumber\nann,smith,9\nann,7\n".getBytes("UTF-8"));
		}
		HighScoresManager read = reload(context);
		assertEquals(3, read.numberOfScores());
		assertEquals("ann,smith", read.nameAtIndex(1));
		assertEquals(9, read.scoreAtIndex(1).intValue());
		assertEquals(7, read.scoreAtIndex(2).intValue());
	}
}
