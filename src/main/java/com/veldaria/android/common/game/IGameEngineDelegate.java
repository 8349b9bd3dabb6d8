/*
 * Receives engine events; pause, resume and end are reported only when the engine's state actually
 * changes, start on every start call.
 */
package com.veldaria.android.common.game;

public interface IGameEngineDelegate {
	void gameEngineDidStart(CommonGameEngine ge);
	void gameEngineDidPause(CommonGameEngine ge);
	void gameEngineDidResume(CommonGameEngine ge);
	void gameEngineDidUpdateScore(CommonGameEngine engine);
	void gameEngineDidEnd_normally(CommonGameEngine engine, boolean normally);
}
