/*
 * Keeps a table of at most ten scores with names, in memory and in an app-private text file, in
 * descending order kept by where new scores are inserted. The shared instance loads the file once
 * when created. addScore_forName inserts a score at the slot indexForNewScore finds, trims the
 * table to ten, stores the name in preferences and posts a HIGHSCORES_CHANGED notification.
 * Changes reach the file only when saveHighScores is called, which rewrites every entry as a
 * name,score line.
 */
package com.veldaria.android.highscores;

import android.content.Context;

import com.veldaria.android.speedbrain.Preferences;

import fr.seldavia.android.notification.NotificationCenter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HighScoresManager {
	
	public static final String CSV_SEPARATOR = ",";
	/**
	 * Despite the extension, the file holds name,score text lines.
	 */
	public static final String HIGHSCORES_FILE = "highscores.plist";
	public static final String SCORE_KEY = "score";
	public static final String NAME_KEY = "name";
	public static final String HIGHSCORES_CHANGED_NOTIFICATION = "HIGHSCORES_CHANGED";
	public static final int HIGHSCORES_NUMBER_MAX_ENTRIES = 10;
	/**
	 * When true, a readable file is ignored and the table starts empty.
	 */
	private static final boolean RESET_HIGHSCORES = false;
	public final static String NL = System.getProperty("line.separator");

	private static HighScoresManager _instance = null;

	/**
	 * Each entry maps NAME_KEY to a String and SCORE_KEY to a Number.
	 */
	List<Map<String, Object>> highscores = null;
	/**
	 * Set by addScore_forName and never cleared after a save, so every later saveHighScores call
	 * rewrites the file.
	 */
	boolean needToSave = false;
	public String lastScoreName = null;
	/**
	 * Slot of the last addScore_forName result, or -1 when that score did not place.
	 */
	public int lastScoreIndex = -1;
	private Context _context = null;

	
	private HighScoresManager (Context context) {
		_context = context;
		loadHighScores();
		needToSave = false;
		// Restores the last name entered, which setLastScoreName keeps in preferences.
		lastScoreName = Preferences.lastHighscoreName(_context);
	}


	/**
	 * Only the first call's context is kept, and it serves all later file and preference access.
	 */
	public static HighScoresManager sharedInstance(Context context) {
		if (_instance == null) {
			_instance = new HighScoresManager(context);
		}
		
		return _instance;
	}


	public void loadHighScores() {
		ArrayList<Map<String, Object>> lc_restored = this.initWithContentOfFile(this.filePath());
		if (lc_restored != null) {
			if ( !RESET_HIGHSCORES ) {
				highscores = lc_restored;
			} else {
				highscores = new ArrayList<Map<String, Object>>(HIGHSCORES_NUMBER_MAX_ENTRIES);
			}
		} else {
			highscores = new ArrayList<Map<String, Object>>(HIGHSCORES_NUMBER_MAX_ENTRIES);
		}
	}


	public String filePath() {
		return HIGHSCORES_FILE;
	}
	

	/**
	 * Returns the slot a score would take, or -1. Scores of 0 or less never place. The first entry
	 * not higher than the score is taken, so a tie goes above the older score. Example: table
	 * 90,70,50 with score 70 gives 1; score 40 gives 3, past the end, which is allowed only while
	 * fewer than ten entries exist.
	 */
	public int indexForNewScore(Number in_score) {
		int lc_index = -1;
		
		if (in_score.intValue() > 0) {
			int i;
			for (i=0 ; i<highscores.size() ; i++) {
				if ( this.scoreAtIndex(i).intValue() <= in_score.intValue() ) {
					lc_index = i;
					break;
				}
			}
		
			if (lc_index < 0 && i<HIGHSCORES_NUMBER_MAX_ENTRIES) {
				lc_index = i;
			}
		}
		
		return lc_index;
	}
	
	
	/**
	 * Indexes at or past the end give null instead of an entry.
	 */
	public String nameAtIndex(int in_index) {
		return highscores.size() > in_index ? (String)highscores.get(in_index).get(NAME_KEY) : null;
	}
	

	public Number scoreAtIndex(int in_index) {
		return highscores.size() > in_index ? (Number)highscores.get(in_index).get(SCORE_KEY) : null;
	}


	/**
	 * Inserting at lc_index shifts lower scores down; once the table passes ten entries the lowest
	 * is dropped, so a full table stays at ten.
	 */
	public int addScore_forName(Number in_score, String in_name) {
		int lc_index = this.indexForNewScore(in_score);
		lastScoreIndex = lc_index;

		if (lc_index >= 0) {
			HashMap<String, Object> lc_dict = new HashMap<String, Object>();
			lc_dict.put(SCORE_KEY, in_score);
			lc_dict.put(NAME_KEY, in_name);
			
			highscores.add(lc_index, lc_dict);
			
			if ( highscores.size() > HIGHSCORES_NUMBER_MAX_ENTRIES ) {
				highscores.remove(highscores.size() - 1);
			}

			setLastScoreName(in_name);
			needToSave = true;
			// Listeners are told at once, before the table is saved.
			NotificationCenter.defaultCenter().postNotificationName_object(HIGHSCORES_CHANGED_NOTIFICATION, this);
		}

		return lc_index;
	}

	
	public boolean isNewHighScore(Number in_score) {
		return (this.indexForNewScore(in_score) >= 0);
	}


	public void saveHighScores() {
		// Writes only after a change and never writes an empty table, so an empty list cannot
		// overwrite the file.
		if (needToSave && highscores.size() > 0) {
			this.writeToFile(this.filePath());
		}
	}

	public int numberOfScores() {
		return highscores.size();
	}


	private void setLastScoreName(String in_lastScoreName) {
		lastScoreName = in_lastScoreName;
		Preferences.setLastHighscoreName(_context, in_lastScoreName);
	}


	/**
	 * Returns null when the file does not exist, which loadHighScores turns into an empty table. A
	 * read error after opening returns the rows read so far. Rows are kept in file order, without
	 * sorting or capping at ten.
	 */
	private ArrayList<Map<String, Object>> initWithContentOfFile(String filePath) {
		ArrayList<Map<String, Object>> highscores = null;
		InputStream is = null;
		InputStreamReader reader = null;
		BufferedReader in = null;
		String lc_row = null;
		try {
			is = _context.openFileInput(filePath);
			reader = new InputStreamReader(is);
        
			if (reader != null) {
				in = new BufferedReader(reader);
				
				highscores = new ArrayList<Map<String, Object>>();
				
				// while there is data to read
				while ((lc_row = in.readLine()) != null) {
					// Each line is name then score, after the last comma, since a name may hold
					// commas; lines with fewer than two fields, or whose score is not an integer,
					// are dropped.
					String[] lc_values = lc_row.split(CSV_SEPARATOR);
					Map<String, Object> lc_score = new HashMap<String, Object>();
					
					if (lc_values.length >= 2) {
						try {
						// Example: the row "Ann, Jr,120" splits into three fields; the name
						// becomes "Ann, Jr" and the score 120. A score with spaces, such as "
						// 120", fails to parse and the row is dropped.
						lc_score.put(NAME_KEY, lc_row.substring(0, lc_row.lastIndexOf(CSV_SEPARATOR)));
						lc_score.put(SCORE_KEY, Integer.valueOf(lc_values[lc_values.length - 1]));
						highscores.add(lc_score);
						} catch (NumberFormatException e) {
							// Silently ignore wrong formatted value 
						}
					}
				}
			}

		} catch (FileNotFoundException e) {
			// Silently ignore
			
		} catch (IOException e) {
		} finally {
			try {
				if (in != null) in.close();
				if (reader != null) reader.close();
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}

		return highscores;
	}


	/**
	 * Replaces the whole file each time, since MODE_PRIVATE without append overwrites, writing one
	 * name,score line per entry with the platform line separator. Errors are only printed, so
	 * callers are not told that a save failed.
	 */
	private void writeToFile(String filePath) {
		OutputStream os = null;
		OutputStreamWriter writer = null;
		String str = null;
		
		try {
			os = _context.openFileOutput(filePath, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(os);
			
			if (writer != null) {
				// ecriture dans le fichier
				Map<String, Object> highscore;
				for (Iterator<Map<String, Object>> iterator =
						highscores.iterator(); iterator.hasNext();) {
					highscore = iterator.next();
					str = highscore.get(NAME_KEY).toString()+ CSV_SEPARATOR + highscore.get(SCORE_KEY).toString() + NL;
					writer.append(str);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) writer.close();
				if (os != null) os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
