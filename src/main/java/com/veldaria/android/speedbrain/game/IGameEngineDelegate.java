/*
 * Callbacks GameEngine fires beyond the timed-engine ones: multiplier changes, each new symbol,
 * and the verdict on every answer.
 */
package com.veldaria.android.speedbrain.game;

import com.veldaria.android.common.game.ICommonTimedGameEngineDelegate;

public interface IGameEngineDelegate extends ICommonTimedGameEngineDelegate {
	public void gameEngineDidUpdateScoreMultiplier(GameEngine in_gameEngine);

	public void gameEngineDidChangeCurrentSymbol(GameEngine in_gameEngine);

	public void gameEngineDidReceiveRightAnswer(GameEngine in_gameEngine);

	public void gameEngineDidReceiveWrongAnswer(GameEngine in_gameEngine);

}
