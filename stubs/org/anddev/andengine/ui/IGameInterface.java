// Stand-in for AndEngine GLES1 (not served by any registry): the call-backs a game activity gives the engine host.
package org.anddev.andengine.ui;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;

public interface IGameInterface {

	public Engine onLoadEngine();

	public void onLoadResources();

	public Scene onLoadScene();

	public void onLoadComplete();

	public void onPauseGame();

	public void onResumeGame();
}
