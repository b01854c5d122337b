/*
 * Builds and runs the main menu: a top frame, a grid, a bottom status frame and three buttons
 * leading to game modes, game services and the editor. onLoadScene creates and places everything
 * once. onShowScene takes the animation type as its first parameter, animates the items in and
 * schedules a hint refresh, and onHideScene hides them again. Each button locks all three and
 * shows a loading note before asking the scene manager for its target scene.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.IconMenuButton;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.MenuButton;
import de.dorvedor.gb2.ui.MenuTopFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.util.modifier.IModifier;

public class MainMenuScene extends BaseScene {
	private MenuBottomFrame _bottomFrame;
	private MenuTopFrame _topFrame;

	private IconMenuButton _highscoreButton;
	private MenuButton _editorButton;
	private MenuButton _playButton;

	private GridEntity _grid;

	public MainMenuScene(SceneManager sceneManager) {
		super(sceneManager, SceneManager.SceneId.MAIN);
	}

	/*
	 * (non-Javadoc)
	 * @see de.dorvedor.gb2.ui.BaseScene#onLoadScene()
	 */
	@Override
	public void onLoadScene() {
		super.onLoadScene();

		requestAd();
		setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));

		// Create objects
		_topFrame = new MenuTopFrame(getContext());
		_topFrame.setHelpPage(HelpScene.HelpPage.ABOUT);

		_grid = new GridEntity(getContext());

		_bottomFrame = new MenuBottomFrame(getContext(), null, null);

		_playButton = new MenuButton(getContext(), "PLAY", 1) {
			@Override
			protected void onIsClicked() {
				// All three buttons are locked before the switch, so a second tap while loading
				// cannot start another scene change.
				_playButton.lock();
				_highscoreButton.lock();
				_editorButton.lock();
				_bottomFrame.setCenterText("LOADING...");
				MainMenuScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.GAME_MODE, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.FORWARD);
			}
		};

		_highscoreButton = new IconMenuButton(getContext(), ResourceManager.TID_GAME_SERVICE_CONTROLLER, "GOOGLE PLAY GAMES", 20, 2) {
			@Override
			protected void onIsClicked() {
				_playButton.lock();
				_highscoreButton.lock();
				_editorButton.lock();
				_bottomFrame.setCenterText("LOADING...");
				MainMenuScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.GAME_SERVICE, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.FORWARD);
			}
		};

		_editorButton = new MenuButton(getContext(), "EDITOR", 3) {
			@Override
			protected void onIsClicked() {
				_playButton.lock();
				_highscoreButton.lock();
				_editorButton.lock();
				_bottomFrame.setCenterText("LOADING...");
				MainMenuScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.EDITOR_MAIN, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.FORWARD);
			}
		};

		// Set their position
		_topFrame.setPosition(0, 0);
		// The top frame registers its own touch areas on this scene; only the three buttons are
		// registered directly below.
		_topFrame.registerTouchAreas(this);
		_grid.setPosition(0, 160);
		// Y = 400 + 160 + 60 = 620, the bottom frame's top edge, while the grid starts at y=160.
		_bottomFrame.setPosition(0, (400 + 160 + 60));

		// Attach objects to the scene
		attachChild(_topFrame);
		attachChild(_bottomFrame);

		attachChild(_grid);

		attachChild(_playButton);
		attachChild(_highscoreButton);
		attachChild(_editorButton);

		registerTouchArea(_playButton);
		registerTouchArea(_highscoreButton);
		registerTouchArea(_editorButton);
	}

	/*
	 * (non-Javadoc)
	 * @see de.dorvedor.gb2.ui.BaseScene#onShowScene(java.lang.Object[])
	 */
	@Override
	public void onShowScene(Object... parameters) {
		super.onShowScene(parameters);

		// Get the scene animation type
		SceneManager.SceneAnimation sa = (SceneManager.SceneAnimation) parameters[0];

		// Reset bottom frame
		_bottomFrame.setCenterText("MAIN MENU");

		// Start animation
		if (sa == SceneManager.SceneAnimation.FORWARD) {
			_grid.show(1, true);
			_playButton.show(2);
			_highscoreButton.show(2);
			_editorButton.show(2);
		} else {
			_grid.show(0.25f, false);
			_playButton.show(1);
			_highscoreButton.show(1);
			_editorButton.show(1);
		}

		// Reactivate elements
		_topFrame.setLocked(false);

		// Refresh free hints after 3 seconds
		registerEntityModifier(new DelayModifier(3, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				MainMenuScene.this.refreshDailyFreeHints();
			}
		}));
	}

	/*
	 * (non-Javadoc)
	 * @see de.dorvedor.gb2.ui.BaseScene#onHideScene()
	 */
	@Override
	public void onHideScene() {
		super.onHideScene();
		_playButton.hide();
		_highscoreButton.hide();
		_editorButton.hide();
		_grid.hide();
		// Stays locked until the next onShowScene unlocks it.
		_topFrame.setLocked(true);
	}
}
