/*
 * Keeps one instance of every game scene keyed by SceneId and moves scenes through their load and
 * show lifecycle when the engine's active scene is switched. showScene raises the target scene
 * step by step from RESOURCES_UNLOADED up to SCENE_SHOWN, calling the matching hook at each step.
 * It then makes that scene active and winds the previously active scene down to the state the
 * caller asks for. A shared parameter table lets scenes hand values to each other across these
 * switches.
 */
package de.dorvedor.gb2.ui;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.ui.BaseScene.SceneState;
import de.dorvedor.gb2.ui.scene.ArcardeGameScene;
import de.dorvedor.gb2.ui.scene.EditorGameScene;
import de.dorvedor.gb2.ui.scene.EditorLevelScene;
import de.dorvedor.gb2.ui.scene.EditorMainScene;
import de.dorvedor.gb2.ui.scene.GameModeScene;
import de.dorvedor.gb2.ui.scene.GameServiceScene;
import de.dorvedor.gb2.ui.scene.MainMenuScene;
import de.dorvedor.gb2.ui.scene.PuzzleGameScene;
import de.dorvedor.gb2.ui.scene.PuzzleLevelMenuScene;
import de.dorvedor.gb2.ui.scene.PuzzleLevelPackMenuScene;
import de.dorvedor.gb2.ui.scene.TimeBattleGameScene;
import de.dorvedor.gb2.ui.scene.TurnBasedGameScene2;

import java.util.Hashtable;

import org.anddev.andengine.entity.scene.Scene;

public class SceneManager {

	public enum SceneId {
		MAIN, GAME_MODE, PUZZLE_LEVELPACK, PUZZLE_LEVEL, PUZZLE_GAME, ARCARDE_GAME, 
		TIMEBATTLE_GAME,
		EDITOR_MAIN, EDITOR_LEVEL, EDITOR_GAME,GAME_SERVICE, TURN_BASED_GAME
	}

	public enum SceneAnimation {
		FORWARD, BACKWARD
	}
	
	public enum SceneParameter {
		LEVELPACK
	}
	
	private GameActivity _context;
	
	/**
	 * Scenes are created once and reused, so each scene keeps its SceneState between visits and
	 * showScene only runs the steps that state still needs.
	 */
	private Hashtable<SceneId, BaseScene> _storage;
	/**
	 * The manager itself never reads or writes this table; scenes fill and read it through
	 * getParameters, for example under the LEVELPACK key.
	 */
	private Hashtable<SceneParameter, Object> _parameters;

	public SceneManager(GameActivity context) {
		super();
		_context = context;
		_storage = new Hashtable<SceneId, BaseScene>();
		_parameters = new Hashtable<SceneManager.SceneParameter, Object>();
		// Each of the twelve SceneId values gets an entry here, and every scene is handed this
		// manager.
		_storage.put(SceneId.MAIN, new MainMenuScene(this));
		_storage.put(SceneId.GAME_MODE, new GameModeScene(this));
		_storage.put(SceneId.PUZZLE_LEVELPACK, new PuzzleLevelPackMenuScene(this));
		_storage.put(SceneId.PUZZLE_LEVEL, new PuzzleLevelMenuScene(this));
		_storage.put(SceneId.PUZZLE_GAME, new PuzzleGameScene(this));
		_storage.put(SceneId.ARCARDE_GAME, new ArcardeGameScene(this));
		_storage.put(SceneId.TIMEBATTLE_GAME, new TimeBattleGameScene(this));
		_storage.put(SceneId.EDITOR_MAIN, new EditorMainScene(this));
		_storage.put(SceneId.EDITOR_LEVEL, new EditorLevelScene(this));
		_storage.put(SceneId.EDITOR_GAME, new EditorGameScene(this));
		_storage.put(SceneId.GAME_SERVICE, new GameServiceScene(this));
		_storage.put(SceneId.TURN_BASED_GAME, new TurnBasedGameScene2(this));
	}
	
	public Hashtable<SceneParameter, Object> getParameters() {
		return _parameters;
	}
	
	/**
	 * Loads and shows the next scene and shuts the current scene down to the given state.
	 */
	public void showScene(SceneId nextSceneId, SceneState shutdownState, 
			Object ... params) {
		GB2.logDebug("SceneManager.showScene(" + nextSceneId + ", " + shutdownState + ")");
		// Read before setScene below, because after that call the engine reports the new scene as
		// current.
		BaseScene old = getCurrent();
		BaseScene next = _storage.get(nextSceneId);
		if (next == null) {
			throw new IllegalArgumentException("unknown scene " + nextSceneId);
		}
		// The two checks fall through: a scene in RESOURCES_UNLOADED runs onLoadResources and then
		// onLoadScene in one call, one in RESOURCES_LOADED runs only onLoadScene, and one already
		// SCENE_LOADED or SCENE_SHOWN skips both.
		if (next.getState() == SceneState.RESOURCES_UNLOADED) {
			GB2.logDebug("load resources of scene " + next.getId());
			next.onLoadResources();
			next.setState(SceneState.RESOURCES_LOADED);
		}
		if (next.getState() == SceneState.RESOURCES_LOADED) {
			GB2.logDebug("load scene " + next.getId());
			next.onLoadScene();
			next.setState(SceneState.SCENE_LOADED);
		}
		// Runs before the engine switches scenes, and also when the requested scene is already the
		// active one.
		if (old != null) {
			GB2.logDebug("onBeforeHideScene " + old.getId());
			old.onBeforeHideScene();
		}
		GB2.logDebug("set scene " + next.getId() + " as active scene!");
		_context.getEngine().setScene(next);
		
		// onShowScene and its params only reach a scene that is not already SCENE_SHOWN, or the
		// active scene when it is asked for again; that one is not shut down below.
		if (next.getState() == SceneState.SCENE_LOADED || next == old) {
			GB2.logDebug("show scene " + next.getId());
			next.onShowScene(params);
			next.setState(SceneState.SCENE_SHOWN);
		}
		// Each case walks the old scene down one state at a time in reverse load order (hide,
		// unload scene, unload resources) and records every intermediate state. For example,
		// RESOURCES_LOADED leaves the old scene needing only onLoadScene and onShowScene the next
		// time it is shown.
		if (old != null && old != next) {
			switch (shutdownState) {
			case RESOURCES_UNLOADED:
				GB2.logDebug("hide old scene " + old.getId());
				old.onHideScene();
				old.setState(SceneState.SCENE_LOADED);
				GB2.logDebug("unload old scene " + old.getId());
				old.onUnloadScene();
				old.setState(SceneState.RESOURCES_LOADED);
				GB2.logDebug("unload resources of old scene " + old.getId());
				old.onUnloadResources();
				old.setState(SceneState.RESOURCES_UNLOADED);
				break;
			case RESOURCES_LOADED:
				GB2.logDebug("hide old scene " + old.getId());
				old.onHideScene();
				old.setState(SceneState.SCENE_LOADED);
				GB2.logDebug("unload old scene " + old.getId());
				old.onUnloadScene();
				old.setState(SceneState.RESOURCES_LOADED);
				break;
			case SCENE_LOADED:
				GB2.logDebug("hide old scene " + old.getId());
				old.onHideScene();
				old.setState(SceneState.SCENE_LOADED);
				break;
			// Any other shutdown state, such as SCENE_SHOWN, throws here, after the new scene has
			// already been set and shown.
			default:
				throw new IllegalArgumentException("shutdown state not supported " + shutdownState);
			}
		}
		else {
			GB2.logDebug("no shutdown of old scene needed");
		}

		GB2.logDebug("SceneManager.showScene(" + nextSceneId + ", " + shutdownState + ")..done");
	}

	/**
	 * @return the active scene if it is a BaseScene, otherwise null
	 */
	private BaseScene getCurrent() {
		// Returns null both when no scene is set and when the engine's scene is a plain Scene. In
		// either case showScene skips onBeforeHideScene and all shutdown steps.
		Scene current = _context.getEngine().getScene();
		if (!(current instanceof BaseScene)) {
			current = null;
		}
		return (BaseScene)current;
	}

	GameActivity getContext() {
		return _context;
	}
	
}
