/*
 * One percentile-table row, pairing a percent with its score.
 */
package com.veldaria.android.percentile;

public class Percentile {
	public float percent;
	public int score;
}
