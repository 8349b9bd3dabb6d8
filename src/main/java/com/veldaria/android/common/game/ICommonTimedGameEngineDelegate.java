/*
 * Time callbacks CommonTimedGameEngine sends after each change to gameTime or bonusTime.
 */
package com.veldaria.android.common.game;

public interface ICommonTimedGameEngineDelegate extends IGameEngineDelegate {
	abstract void gameEngineDidIncrementTime(CommonTimedGameEngine gameEngine);
	abstract void gameEngineDidUpdateBonusTime(CommonTimedGameEngine gameEngine);
}
