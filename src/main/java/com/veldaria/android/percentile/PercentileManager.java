/*
 * Loads a percentile table once from a bundled CSV asset and finds the stored row whose score is
 * nearest a requested one. defaultPercentileManager creates the single instance, whose constructor
 * fills the list in file order; percentileForScore walks that list forward, so it relies on rows
 * being in rising score order.
 */
package com.veldaria.android.percentile;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PercentileManager {
	List<Percentile> percentiles;
	Integer percentilesCount;

	/**
	 * Shared instance; only the context passed on the first call is used, and later calls return
	 * the same object.
	 */
	private static PercentileManager _instance = null;

	public static PercentileManager defaultPercentileManager(Context in_context) {
		if (_instance == null) {
			_instance = new PercentileManager(in_context);
		}
		return _instance;
	}

	private PercentileManager(Context in_context) {
		InputStream lc_inputStream = null;
		InputStreamReader lc_reader = null;
		BufferedReader lc_buffer = null;

		try {
			lc_inputStream = in_context.getAssets().open(
					"speed_match_percentiles.csv");
			lc_reader = new InputStreamReader(lc_inputStream);
			if (lc_reader != null) {
				lc_buffer = new BufferedReader(lc_reader);
				String lc_row;

				try {
					percentiles = new ArrayList<Percentile>();
					percentilesCount = 0;
					while ((lc_row = lc_buffer.readLine()) != null) {
						// Each row is read as percent then score, in that column order; rows with
						// fewer than two fields or with unparsable numbers are dropped silently.
						String[] lc_values = lc_row.split(",");
						Percentile lc_percentile = new Percentile();

						if (lc_values.length >= 2) {
							try {
								lc_percentile.score = Integer
										.parseInt(lc_values[1]);
								lc_percentile.percent = Float
										.parseFloat(lc_values[0]);

								// Rows repeating the previous score are skipped
								if (percentilesCount > 0) {
									Percentile lc_lastPercentile = percentiles
											.get(percentilesCount - 1);

									// Only the last kept row is compared, so a repeated score is
									// dropped only when it directly follows its duplicate, and the
									// first row of such a run is kept.
									if (lc_lastPercentile.score != lc_percentile.score) {
										percentiles.add(percentilesCount,
												lc_percentile);
										percentilesCount++;
									}
								} else {
									percentiles.add(percentilesCount,
											lc_percentile);
									percentilesCount++;
								}
							} catch (NumberFormatException e) {

							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (lc_buffer != null) {
					lc_buffer.close();
				}

				if (lc_reader != null) {
					lc_reader.close();
				}

				if (lc_inputStream != null) {
					lc_inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Percentile percentileForScore(int in_score) {
		Percentile lc_bestPercentile = new Percentile();
		lc_bestPercentile.percent = 0.0f;
		lc_bestPercentile.score = 0;

		// An empty table yields a fresh row with zero percent and zero score.
		if (percentilesCount == 0) {
			return lc_bestPercentile;
		}

		int lc_index = -1;

		// Advance to the first entry whose score reaches the requested one
		while (lc_index < percentilesCount - 1
				&& lc_bestPercentile.score < in_score) {
			lc_index++;
			lc_bestPercentile = percentiles.get(lc_index);
		}

		if (lc_index > 0) {
			Percentile lc_previousPercentile = percentiles.get(lc_index - 1);

			// Ties go to the lower row: with rows 10, 20, 30 and score 24 the walk stops at 30,
			// and 4 <= 6 picks 20, while score 26 picks 30.
			if (in_score - lc_previousPercentile.score <= lc_bestPercentile.score
					- in_score) {
				lc_bestPercentile = lc_previousPercentile;
			}
		} else {
			// Reached when the score is at or below the first row's score, including any score of
			// zero or less, so the first row is returned.
			lc_bestPercentile = percentiles.get(0);
		}

		return lc_bestPercentile;
	}
}
