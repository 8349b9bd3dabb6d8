/*
 * Lets a game activity report how a game ended and whether it set a high score.
 */
package com.veldaria.android.common.game;

import android.app.Activity;

public interface IGameControllerDelegate {
	abstract void gameController_didTerminateGameNormally_withNewHighScore(Activity gameController, boolean normal, boolean newHighScore);
}
