/*
 * Runs a timed series of puzzles and scores them as one run. onShowScene takes an animation, an
 * optional level, an optional level list and an optional hint flag. A list starts a new run with
 * 800 time units and a score of zero. The board reports touches, score changes and the end of each
 * puzzle through the listener methods. The inner helper drains the shared _remainingTime while its
 * observer runs, and at the end of the run builds and submits the total score. Solving a puzzle
 * calls onShowScene again with the next level, so the run state carries over between puzzles.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MModel;
import de.dorvedor.gb2.model2.MUserSettings;
import de.dorvedor.gb2.ui.ArcardeEndOfGameEntity;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.PuzzleGetHintEntity;
import de.dorvedor.gb2.ui.PuzzleTopFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;
import de.dorvedor.gb2.ui.board.Board;

import java.util.List;

import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.background.ColorBackground;

public class TimeBattleGameScene extends BaseScene implements Board.IBoardListener {
	private Board _board;
	private FrameButton _backButton, _hintButton;
	private GridEntity _grid;
	private PuzzleTopFrame _topFrame;
	private MenuBottomFrame _bottomFrame;
	private MLevel _level;
	private List<MLevel> _arcardeLevel;
	private int _arcardeIndex, _arcardeScore;
	private ArcardeEndOfGameEntity _endOfGameEntity;
	private PuzzleGetHintEntity _getHintEntity;

	private EndOfGameHelper _endOfGameHelper = new EndOfGameHelper();
	/**
	 * Shared by the scene and the helper. Touches and elapsed frame time both lower it, and it can
	 * drop below zero; only the display clamps it.
	 */
	private float _remainingTime;

	public TimeBattleGameScene(final SceneManager sceneManager) {
		super(sceneManager, SceneManager.SceneId.TIMEBATTLE_GAME);
	}

	@Override
	public void onLoadScene() {
		super.onLoadScene();
		setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));

		_backButton = new FrameButton(getContext()
				, ResourceManager.TID_BUTTON_BACK
				, false) {
			@Override
			protected void onClicked() {
				// Back does nothing while the hint panel is open.
				if (!_getHintEntity.isVisible()) {
					setState(true);
					TimeBattleGameScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.GAME_MODE, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.BACKWARD);
				}
			}
		};
		_hintButton = new FrameButton(getContext()
				, ResourceManager.TID_BUTTON_HINT
				, false) {
			@Override
			protected void onClicked() {
				if (!_getHintEntity.isVisible()) {
					setState(true);
					// Both buttons stay locked until the hint panel's onClicked unlocks them, so
					// the player cannot leave the scene or open the panel twice.
					_hintButton.setLocked(true);
					_backButton.setLocked(true);
					_getHintEntity.show();
				}
			}
		};

		_topFrame = new PuzzleTopFrame(getContext(), "TIME BATTLE");
		_topFrame.setHelpPage(HelpScene.HelpPage.TIMEBATTLE);
		_topFrame.registerTouchAreas(this);
		_grid = new GridEntity(getContext());
		_board = new Board(getContext());
		_bottomFrame = new MenuBottomFrame(getContext(), _backButton, _hintButton);
		_bottomFrame.registerTouchAreas(this);
		_endOfGameEntity = new ArcardeEndOfGameEntity(getContext());

		_getHintEntity = new PuzzleGetHintEntity(getContext()) {
			@Override
			protected void onClicked(boolean get) {
				hide();
				_hintButton.setDefault();
				_hintButton.setLocked(false);
				_backButton.setLocked(false);
				if (get) {
					_board.hide();
					// A null level keeps _level, and since objects[2] is not a List the run's
					// time, index and score are kept. Only the fourth argument, true, changes, and
					// it makes the board show hints.
					TimeBattleGameScene.this.onShowScene(SceneManager.SceneAnimation.BACKWARD, _level, null, true);
				}
			}
		};

		_topFrame.setPosition(0, 0);
		_grid.setPosition(0, 160);
		_board.setPosition(0, 160);
		_bottomFrame.setPosition(0, 620);
		// Parked below the bottom frame at y 800; setEndOfGame slides it up from there.
		_endOfGameEntity.setPosition(0, 800);
		_endOfGameEntity.setVisible(false);
		_getHintEntity.setPosition(0, 800);
		_getHintEntity.setVisible(false);
		attachChild(_grid);
		attachChild(_board);
		attachChild(_endOfGameEntity);
		attachChild(_topFrame);
		attachChild(_bottomFrame);
		attachChild(_getHintEntity);
		registerTouchArea(_getHintEntity);
	}

	@Override
	public void onShowScene(Object... objects) {
		super.onShowScene(objects);
		GB2.logDebug("ArcardeGameScene.onShowScene(" + objects + ")");
		_getHintEntity.update();
		// Only a List in the third slot restarts the run. The next-puzzle call from onEndOfGame
		// passes two objects, so it skips this block.
		if ((objects.length > 2) && (objects[2] instanceof List)) {
			//
			// Create Arcarde Level
			//
			_arcardeLevel = (List<MLevel>) objects[2];
			_arcardeIndex = 0;
			_level = _arcardeLevel.get(_arcardeIndex);
			_remainingTime = 800;
			_arcardeScore = 0;
			_endOfGameHelper.startTimeObserver();
		}
		// Reading objects[1] needs at least two arguments. A non-null level here replaces the
		// list's first level.
		if (objects[1] != null) {
			_level = (MLevel) objects[1];
		}

		boolean isShowHints = false;
		if (objects.length > 3) {
			isShowHints = (Boolean) objects[3];
		}
		SceneManager.SceneAnimation animation = (SceneManager.SceneAnimation) objects[0];
		_bottomFrame.setCenterText("CLEAR PUZZLE");
		_backButton.setLocked(false);
		_endOfGameHelper.resetEndOfGame();
		// Needs _arcardeLevel, so the first show of this scene must pass a level list.
		_topFrame.setSubTitleText("Puzzle " + (_arcardeIndex + 1) + "/" + _arcardeLevel.size());
		showRemainingTime();
		_board.setLevel(_level, this);
		if (animation == SceneManager.SceneAnimation.FORWARD) {
			_grid.show(0.25f, true);
		}
		else {
			_grid.show(0.25f, false);
		}
		_board.show(0.5f, isShowHints);
		_topFrame.setLocked(false);
	}

	@Override
	public void onBeforeHideScene() {
		super.onBeforeHideScene();
		GB2.logDebug("***BEFORE HIDE****");
		// Stopping the observer before hiding keeps time from draining while the scene is gone.
		_endOfGameHelper.stopTimeObserver();
		_board.hide();
	}

	@Override
	public void onHideScene() {
		super.onHideScene();
		GB2.logDebug("***HIDE****");
		_grid.hide();
		_endOfGameHelper.resetEndOfGame();
		_backButton.setDefault();
		_topFrame.setLocked(true);
	}

	@Override
	public void onScoreChanged(int score) {
		// The board's score covers only the current puzzle, so it is added to the total of the
		// puzzles already solved. For example, 120 earlier plus 30 reported shows "SCORE 150".
		showScore(_arcardeScore + score);
	}

	@Override
	public void onEndOfGame(final boolean solved, final int score) {
		GB2.logDebug("ArcardeGameScene.onEndOfGame(" + solved + ", " + score + ")");
		// All scene and helper state changes are posted to the UI thread.
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (solved) {
					// Incremented only on success, so on failure _arcardeIndex equals the number
					// of puzzles solved, which setFailedContent shows.
					_arcardeIndex++;
					if (_arcardeIndex < _arcardeLevel.size()) {
						MLevel level = _arcardeLevel.get(_arcardeIndex);
						_arcardeScore += score;
						_board.hide();
						// Passes just two objects, so hints are off for the new puzzle and the run
						// is not restarted.
						onShowScene(SceneManager.SceneAnimation.FORWARD, level);
					}
					else {
						getContext().getResourceManager().playSound(ResourceManager.SID_WIN);
						_endOfGameHelper.stopTimeObserver();
						_arcardeScore += score;
						_endOfGameHelper.setScore(_arcardeScore);
						_endOfGameHelper.setSolvedContent();
						_endOfGameHelper.setEndOfGame();
					}
				}
				else { // Solved == false
					getContext().getResourceManager().playSound(ResourceManager.SID_LOOSE);
					_endOfGameHelper.stopTimeObserver();
					_arcardeScore += score;
					_endOfGameHelper.setScore(_arcardeScore);
					_endOfGameHelper.setFailedContent();
					_endOfGameHelper.setEndOfGame();
				}
			}
		});
	}

	@Override
	public void onItemTouched(int col, int row) {
		// Each touch costs 5 time units. Once time reaches zero or below, the board takes no more
		// touches.
		_remainingTime -= 5;
		if (_remainingTime <= 0) {
			_board.setNoMoreTouches(true);
			_topFrame.setCenterText("TIMEOUT");
		}
		else {
			showRemainingTime();
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Frame time reaches the helper's clock only through this call.
		_endOfGameHelper.onManagedUpdate(pSecondsElapsed);
	}

	private void showRemainingTime() {
		// The cast truncates, so 12.7 shows "TIME 12", and a negative time shows 0.
		int time = (int) _remainingTime;
		if (time < 0) {
			time = 0;
		}
		_topFrame.setCenterText("TIME " + time);
	}

	private void showScore(int score) {
		_bottomFrame.setCenterText("SCORE " + score);
	}

	private class EndOfGameHelper {
		private float _lastUpdateTime;
		private float _updateInterval = 1f;
		private boolean _runObserver, _isEndOfGame;
		private int _score, _totalScore;

		void setScore(int score) {
			GB2.logDebug("EndOfGameHelper.setScore()");
			_score = score;
			// The cast applies before the multiplication. Remaining time 37.6 with score 250 gives
			// 37 * 10 + 250 = 620. A negative time adds no bonus. The observer is stopped before
			// this call, so the time is frozen.
			_totalScore = Math.max(0, (int) _remainingTime * 10) + score;
		}

		void startTimeObserver() {
			GB2.logDebug("EndOfGameHelper.startTimeObserver()");
			// Resetting the accumulator puts the first deduction one full interval after the
			// start.
			_lastUpdateTime = 0;
			_runObserver = true;
		}

		void stopTimeObserver() {
			GB2.logDebug("EndOfGameHelper.stopTimeObserver()");
			_runObserver = false;
		}

		void onManagedUpdate(float pSecondsElapsed) {
			if (_runObserver) {
				_lastUpdateTime += pSecondsElapsed;
				if (_lastUpdateTime >= _updateInterval) {
					// The whole accumulated time is subtracted, not the interval, so frame
					// overshoot is not lost. For example, frames of 0.4 s deduct 1.2 s at once.
					decrementRemainingTime(_lastUpdateTime);
					_lastUpdateTime = 0;
				}
			}
		}

		private void decrementRemainingTime(float decrement) {
			_remainingTime -= decrement;
			// Same timeout handling as onItemTouched, for time running out on its own.
			if (_remainingTime <= 0) {
				_board.setNoMoreTouches(true);
				_topFrame.setCenterText("TIMEOUT");
			}
			else {
				showRemainingTime();
			}
		}

		void setFailedContent() {
			GB2.logDebug("EndOfGameHelper.setFailedContent()");
			// A failed run earns no time bonus, matching setScore when time has reached zero or
			// below.
			String bonus = "No time left";
			String total = "Total Score: " + _totalScore;
			// The time battle highscore is read here and the total is submitted to it below. The
			// message is replaced when submission reports back.
			int highscore = getContext().getModel().getUserSettings().getHighscore(MUserSettings.MODE_TIMEBATTLE);
			String message;
			// Compared against the stored highscore before submitting, so the message can announce
			// a new record. The observer later replaces it with the submission result.
			if (_totalScore > highscore) {
				message = "New highscore!\nSubmitting score...";
			}
			else {
				message = "Please wait,\nsubmitting score...";
			}
			_endOfGameEntity.setContent("GAME OVER", _arcardeIndex + " of " + _arcardeLevel.size() + " puzzles solved", "Score: " + _score, bonus, total, message);
			getContext().getModel().getUserSettings().setScore(MUserSettings.MODE_TIMEBATTLE, _totalScore, new MModel.ScoreObserver() {
				@Override
				protected void onSubmitted(String message) {
					_endOfGameEntity.setMessage(message);
				}
			});
		}

		void setSolvedContent() {
			GB2.logDebug("EndOfGameHelper.setSolvedContent()");
			// Uses the same truncation and clamping as setScore, e.g. "Bonus: 37 x 10 = 370".
			String bonus = "Bonus: " + Math.max(0, (int) _remainingTime) + " x 10 = " + Math.max(0, (int) _remainingTime * 10);
			String total = "Total Score: " + _totalScore;
			int highscore = getContext().getModel().getUserSettings().getHighscore(MUserSettings.MODE_TIMEBATTLE);
			String message;
			if (_totalScore > highscore) {
				message = "New highscore!\nSubmitting score...";
			}
			else {
				message = "Please wait,\nsubmitting score...";
			}
			_endOfGameEntity.setContent("COMPLETED", "All puzzles solved.", "Score: " + _score, bonus, total, message);
			getContext().getModel().getUserSettings().setScore(MUserSettings.MODE_TIMEBATTLE, _totalScore, new MModel.ScoreObserver() {
				@Override
				protected void onSubmitted(String message) {
					_endOfGameEntity.setMessage(message);
				}
			});
		}

		void setEndOfGame() {
			GB2.logDebug("EndOfGameHelper.setEndOfGame()");
			_isEndOfGame = true;
			//
			// Update Buttons
			//
			_hintButton.setLocked(true);
			_hintButton.setVisible(false);
			//
			// Move EndOfGameEntity into visible area
			//
			_endOfGameEntity.setPosition(0, 800);
			// Slides the panel from y 800 to 256 over one second. The modifier removes itself when
			// finished.
			MoveYModifier m = new MoveYModifier(1f, 800, 256);
			m.setRemoveWhenFinished(true);
			_endOfGameEntity.registerEntityModifier(m);
			_endOfGameEntity.setVisible(true);
		}

		void resetEndOfGame() {
			GB2.logDebug("EndOfGameHelper.resetEndOfGame()");
			//
			// Update Buttons
			//
			_hintButton.setLocked(false);
			_hintButton.setVisible(true);
			// Hides the result panel when a puzzle is shown or the scene hides. Its position is
			// reset only in setEndOfGame.
			_endOfGameEntity.setVisible(false);
			_isEndOfGame = false;
		}

		boolean isEndOfGame() {
			GB2.logDebug("EndOfGameHelper.isEndOfGame()");
			return _isEndOfGame;
		}
	}
}
