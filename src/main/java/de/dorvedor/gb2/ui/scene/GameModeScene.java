/*
 * Presents the game-mode menu, with puzzle, arcade and time-battle buttons between a top frame, a
 * grid and a bottom frame. onLoadScene builds and attaches all entities and registers touch areas.
 * onShowScene expects the transition animation as params[0]. It resets the status text, unlocks
 * the back and top controls and animates the grid and buttons in. Each mode button locks all three
 * mode buttons and the back button and shows LOADING... before asking the SceneManager for the
 * target scene, so a second tap cannot start another transition. onHideScene hides the animated
 * entities and locks the top frame again.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.MenuButton;
import de.dorvedor.gb2.ui.MenuTopFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;

import org.anddev.andengine.entity.scene.background.ColorBackground;

public class GameModeScene extends BaseScene {

    // ===========================================================
    // Variablen
    // ===========================================================

    private MenuTopFrame _topFrame;
    private MenuBottomFrame _bottomFrame;
    private FrameButton _backButton;

    private GridEntity _grid;

    private MenuButton _puzzleButton;
    private MenuButton _arcardeButton;
    private MenuButton _timeBattleButton;

    // ===========================================================
    // Konstruktoren
    // ===========================================================

    public GameModeScene(final SceneManager manager) {
        super(manager, SceneManager.SceneId.GAME_MODE);
    }

    // ===========================================================
    // Methoden von Superklassen
    // ===========================================================

    @Override
    public void onLoadScene() {
        // The base scene is set up before any entity is created here.
        super.onLoadScene();

        this.setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));

        this._backButton = new FrameButton(this.getContext(), ResourceManager.TID_BUTTON_BACK, false) {

            @Override
            protected void onClicked() {
                // The button is put into its pressed state before the scene manager switches back
                // to MAIN with the BACKWARD animation. onHideScene later calls setDefault on it.
                this.setState(true);
                GameModeScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.MAIN, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.BACKWARD);
            }
        };

        this._topFrame = new MenuTopFrame(this.getContext());
        this._topFrame.setHelpPage(HelpScene.HelpPage.INFO1);
        // The top frame registers its own touch areas on this scene. The bottom frame does the
        // same below, so only the three mode buttons are registered directly.
        this._topFrame.registerTouchAreas(this);

        this._grid = new GridEntity(this.getContext());

        // The bottom frame receives the back button as its first button and null as its second.
        this._bottomFrame = new MenuBottomFrame(this.getContext(), this._backButton, null);
        this._bottomFrame.registerTouchAreas(this);

        this._puzzleButton = new MenuButton(this.getContext(), "PUZZLE", 1) {

            @Override
            protected void onIsClicked() {
                GameModeScene.this._puzzleButton.lock();
                GameModeScene.this._arcardeButton.lock();
                GameModeScene.this._timeBattleButton.lock();

                GameModeScene.this._backButton.setLocked(true);

                GameModeScene.this._bottomFrame.setCenterText("LOADING...");

                GameModeScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.PUZZLE_LEVELPACK, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.FORWARD);
            }
        };
        // The arcade and time-battle handlers differ from the puzzle one only in the target scene
        // id and in the two extra showScene arguments, null and a level list.
        this._arcardeButton = new MenuButton(this.getContext(), "ARCARDE", 2) {

            @Override
            protected void onIsClicked() {
                GameModeScene.this._puzzleButton.lock();
                GameModeScene.this._arcardeButton.lock();
                GameModeScene.this._timeBattleButton.lock();

                GameModeScene.this._backButton.setLocked(true);

                GameModeScene.this._bottomFrame.setCenterText("LOADING...");

                GameModeScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.ARCARDE_GAME, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.FORWARD, null, GameModeScene.this.getContext().getModel().getLevelPackStorage().getArcardeLevels(50));
            }
        };
        this._timeBattleButton = new MenuButton(this.getContext(), "TIME BATTLE", 3) {

            @Override
            protected void onIsClicked() {
                GameModeScene.this._puzzleButton.lock();
                GameModeScene.this._arcardeButton.lock();
                GameModeScene.this._timeBattleButton.lock();

                GameModeScene.this._backButton.setLocked(true);

                GameModeScene.this._bottomFrame.setCenterText("LOADING...");

                // Time battle is given the same getArcardeLevels(50) list that the arcade mode
                // receives.
                GameModeScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.TIMEBATTLE_GAME, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.FORWARD, null, GameModeScene.this.getContext().getModel().getLevelPackStorage().getArcardeLevels(50));
            }
        };

        this._topFrame.setPosition(0, 0);
        // The layout is vertical: the top frame at y = 0, the grid at 160 and the bottom frame at
        // 620. The mode buttons keep their own positions.
        this._grid.setPosition(0, 160);
        this._bottomFrame.setPosition(0, 620);

        this.attachChild(this._topFrame);
        this.attachChild(this._bottomFrame);

        // Children are drawn in attach order, so the grid is drawn over the frames and the buttons
        // over the grid.
        this.attachChild(this._grid);

        this.attachChild(this._puzzleButton);
        this.attachChild(this._arcardeButton);
        this.attachChild(this._timeBattleButton);

        this.registerTouchArea(this._puzzleButton);
        this.registerTouchArea(this._arcardeButton);
        this.registerTouchArea(this._timeBattleButton);
    }

    @Override
    public void onShowScene(Object... params) {
        super.onShowScene(params);

        // Every caller must pass a SceneAnimation as the first parameter. An empty params array or
        // another type there throws before the text is reset or anything is unlocked.
        final SceneManager.SceneAnimation animation = (SceneManager.SceneAnimation) params[0];

        this._bottomFrame.setCenterText("SELECT GAME MODE");

        // This undoes the lock set by a mode button click when the scene is shown again after
        // returning.
        this._backButton.setLocked(false);

        // Both branches show the buttons with the same 1.0f argument. They differ only in the
        // second flag given to the grid, true for FORWARD and false for any other animation.
        if (animation == SceneManager.SceneAnimation.FORWARD) {
            this._grid.show(0.25f, true);
            this._puzzleButton.show(1.0f);
            this._arcardeButton.show(1.0f);
            this._timeBattleButton.show(1.0f);
        }
        else {
            this._grid.show(0.25f, false);
            this._puzzleButton.show(1.0f);
            this._arcardeButton.show(1.0f);
            this._timeBattleButton.show(1.0f);
        }


        // The top frame is unlocked only at the end of showing and locked again in onHideScene.
        this._topFrame.setLocked(false);
    }

    @Override
    public void onHideScene() {
        super.onHideScene();

        this._puzzleButton.hide();
        this._arcardeButton.hide();
        this._timeBattleButton.hide();

        this._grid.hide();
        this._backButton.setDefault();
        this._topFrame.setLocked(true);
    }
}
