/*
 * Plays an arcade run, which is a list of puzzle levels solved one after another on a shared touch
 * budget and a running score. onShowScene takes (animation, level, optional level list, optional
 * hint flag). A list starts a new run; without one, the current run's index, touches and score
 * carry over. The Board reports touches, score changes and the end of each level through the
 * listener methods. A solved level advances to the next puzzle, adds touches and re-shows the
 * scene. A failed level, or the last puzzle solved, goes to EndOfGameHelper, which fills and
 * slides in the end panel and submits the total score.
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

public class ArcardeGameScene extends BaseScene implements Board.IBoardListener {
	
	/**
	 * Shares the scene's fields and drives the end panel. setScore must run before
	 * setFailedContent or setSolvedContent, because both print _totalScore.
	 */
	private class EndOfGameHelper {
		private boolean _isEndOfGame;

		private int _score;
		private int _totalScore;
		
		void setScore(int score) {
			GB2.logDebug("EndOfGameHelper.setScore()");
			_score = score;
			// Each remaining touch is worth 100 points. For example, 3 touches left and a run
			// score of 450 give 3 * 100 + 450 = 750.
			_totalScore = _remainingTouches * 100 + score;
		}
		
		void setFailedContent() {
			GB2.logDebug("EndOfGameHelper.setFailedContent()");
			final String titleText = "GAME OVER";
			// _arcardeIndex only grows when a puzzle is solved, so here it equals the number of
			// puzzles solved.
			final String subTitleText = _arcardeIndex + " of " + _arcardeLevel.size() + " puzzles solved";
			final String scoreText = "Score: " + _score;
			final String bonusText = "No touches left";
			final String totalScoreText = "Total Score: " + _totalScore;
			
			// The stored highscore is read before setScore below submits the new total, so the
			// comparison is against the previous best.
			int highscore = getContext().getModel().getUserSettings().getHighscore(MUserSettings.MODE_ARCARDE);
			String submitText;
			if(_totalScore > highscore) {
				submitText = "New highscore!\nSubmitting score...";
			} else {
				submitText = "Please wait,\nsubmitting score...";
			}
			
			_endOfGameEntity.setContent(titleText, subTitleText, scoreText, bonusText, totalScoreText, submitText);
			// When submission finishes, the observer replaces the submit text with the message it
			// receives.
			getContext().getModel().getUserSettings().setScore(MUserSettings.MODE_ARCARDE, _totalScore, new MModel.ScoreObserver() {
				@Override
				protected void onSubmitted(String text) {
					_endOfGameEntity.setMessage(text);
				}
			});
		}
		
		void setSolvedContent() {
			GB2.logDebug("EndOfGameHelper.setSolvedContent()");
			final String titleText = "COMPLETED";
			final String subTitleText = "All puzzles solved.";
			final String scoreText = "Score: " + _score;
			final String bonusText = "Bonus: " + _remainingTouches + " x 100 = " + _remainingTouches * 100;
			final String totalScoreText = "Total Score: " + _totalScore;
			
			int highscore = getContext().getModel().getUserSettings().getHighscore(MUserSettings.MODE_ARCARDE);
			String submitText;
			if(_totalScore > highscore) {
				submitText = "New highscore!\nSubmitting score...";
			} else {
				submitText = "Please wait,\nsubmitting score...";
			}
			
			_endOfGameEntity.setContent(titleText, subTitleText, scoreText, bonusText, totalScoreText,submitText);
			getContext().getModel().getUserSettings().setScore(MUserSettings.MODE_ARCARDE, _totalScore, new MModel.ScoreObserver() {
				@Override
				protected void onSubmitted(String text) {
					_endOfGameEntity.setMessage(text);
				}
			});
		}
		
		void setEndOfGame() {
			GB2.logDebug("EndOfGameHelper.setEndOfGame()");
			_isEndOfGame = true;
			_hintButton.setLocked(true);
			_hintButton.setVisible(false);
			_endOfGameEntity.setPosition(0, 800);
			// Slides the panel from y 800, below the visible layout, up to y 256 over one second.
			// The modifier detaches itself when done.
			MoveYModifier m = new MoveYModifier(1.0f, 800f, 256.0f);
			m.setRemoveWhenFinished(true);
			_endOfGameEntity.registerEntityModifier(m);
			_endOfGameEntity.setVisible(true);
		}
		
		/**
		 * Called on every show and hide, so a new puzzle always starts with the hint button usable
		 * and the panel hidden.
		 */
		void resetEndOfGame() {
			GB2.logDebug("EndOfGameHelper.resetEndOfGame()");
			_hintButton.setLocked(false);
			_hintButton.setVisible(true);
			_endOfGameEntity.setVisible(false);
			
			_isEndOfGame = false;
		}
		
		boolean isEndOfGame() {
			GB2.logDebug("EndOfGameHelper.isEndOfGame()");
			return _isEndOfGame;
		}
	}

	private FrameButton _backButton;
	private FrameButton _hintButton;
	
	private PuzzleTopFrame _topFrame;
	private MenuBottomFrame _bottomFrame;
	private PuzzleGetHintEntity _getHintEntity;
	private ArcardeEndOfGameEntity _endOfGameEntity;
	
	private GridEntity _grid;
	private Board _board;

	private List<MLevel> _arcardeLevel;
	private int _arcardeIndex;
	private int _arcardeScore;
	private MLevel _level;
	private int _remainingTouches;

	/**
	 * Created with the scene so the listener callbacks can use it before any end of game.
	 */
	private EndOfGameHelper _endOfGameHelper = new EndOfGameHelper();
	
	public ArcardeGameScene(SceneManager sceneManager) {
		super(sceneManager, SceneManager.SceneId.ARCARDE_GAME);
	}

	@Override
	public void onLoadScene() {
		super.onLoadScene();

		setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));
		
		_backButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_BACK, false) {
			@Override
			protected void onClicked() {
				// Back is ignored while the hint dialog is visible.
				if (!_getHintEntity.isVisible()) {
					setState(true);
					ArcardeGameScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.GAME_MODE, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.BACKWARD);
				}
			}
		};
		
		_hintButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_HINT, false) {
			@Override
			protected void onClicked() {
				if (!_getHintEntity.isVisible()) {
					setState(true);
					// Both buttons stay locked until the hint dialog's onClicked unlocks them.
					_hintButton.setLocked(true);
					_backButton.setLocked(true);
					_getHintEntity.show();
				}
			}
		};

		_topFrame = new PuzzleTopFrame(getContext(), "ARCARDE");
		_topFrame.setHelpPage(HelpScene.HelpPage.ARCARDE);
		_topFrame.registerTouchAreas(this);

		_grid = new GridEntity(getContext());
		_board = new Board(getContext());
		
		_bottomFrame = new MenuBottomFrame(getContext(), _backButton, _hintButton); 
		_bottomFrame.registerTouchAreas(this);
		
		_endOfGameEntity = new ArcardeEndOfGameEntity(getContext());
		
		_getHintEntity = new PuzzleGetHintEntity(getContext()) {
			@Override
			protected void onClicked(boolean isOK) {
				hide();
				_hintButton.setDefault();
				_hintButton.setLocked(false);
				_backButton.setLocked(false);
				
				if(isOK) {
					_board.hide();
					// Re-shows the current level with hints on. args[2] is null, so the run's
					// index, touches and score are not reset.
					ArcardeGameScene.this.onShowScene(SceneManager.SceneAnimation.BACKWARD, _level, null, true);
				}
			}
		};
		
		_topFrame.setPosition(0, 0);
		_grid.setPosition(0, 160);
		_board.setPosition(0, 160);
		_bottomFrame.setPosition(0, 620);
		_endOfGameEntity.setPosition(0, 800);
		_endOfGameEntity.setVisible(false);
		// Parked at y 800 and hidden. Its show method brings it into view.
		_getHintEntity.setPosition(0, 800);
		_getHintEntity.setVisible(false);
		
		// Children are drawn in attach order, so the end panel covers the board, and the hint
		// dialog, attached last, covers everything.
		attachChild(_grid);
		attachChild(_board);
		attachChild(_endOfGameEntity);
		attachChild(_topFrame);
		attachChild(_bottomFrame);
		attachChild(_getHintEntity);
		registerTouchArea(_getHintEntity);
	}

	@Override
	public void onShowScene(Object... args) {
		super.onShowScene(args);
		GB2.logDebug("ArcardeGameScene.onShowScene(" + args + ")");
		
		_getHintEntity.update();

		// Only a list in args[2] starts a new run: first level, 10 touches, score 0. Any other
		// call keeps the run state, so a run must have been started this way before the title
		// below reads _arcardeLevel.
		if (args.length > 2 && args[2] instanceof List<?>) {
			_arcardeLevel = (List<MLevel>)args[2];
			_arcardeIndex = 0;
			_level = _arcardeLevel.get(_arcardeIndex);
			_remainingTouches = 10;
			_arcardeScore = 0;
		}
		
		// A non-null level in args[1] replaces the one picked from the list. A call needs at least
		// two arguments, because args[1] is read unguarded.
		if(args[1] != null) {
			_level = (MLevel)args[1];
		}

		boolean showHints = false;
		if(args.length > 3) {
			showHints = (Boolean)args[3];
		}
		
		SceneManager.SceneAnimation animation = (SceneManager.SceneAnimation) args[0];

		// This text stays until the board's first score report replaces it through showScore.
		_bottomFrame.setCenterText("CLEAR PUZZLE");
	
		_backButton.setLocked(false);
	
		_endOfGameHelper.resetEndOfGame();
		
		// The display is one-based: index 0 of 12 shows "Puzzle 1/12".
		_topFrame.setSubTitleText("Puzzle " + (_arcardeIndex + 1) + "/" + _arcardeLevel.size());
		showRemainingTouches(_remainingTouches);
		_board.setLevel(_level, this);
		
		if(animation == SceneManager.SceneAnimation.FORWARD) {
			_grid.show(0.25f, true);
		} else {
			_grid.show(0.25f, false);
		}
		_board.show(0.5f, showHints);

		_topFrame.setLocked(false);
	}
	
	@Override
	public void onBeforeHideScene() {
		super.onBeforeHideScene();
		GB2.logDebug("***BEFORE HIDE****");
		// The board is hidden before the transition starts. The grid follows in onHideScene.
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
	public void onScoreChanged(final int score) {
		// The board reports only the current level's score, so the totals of earlier levels are
		// added here.
		showScore(_arcardeScore + score);
	}

	@Override
	public void onEndOfGame(final boolean solved, final int score) {
		GB2.logDebug("ArcardeGameScene.onEndOfGame(" + solved + ", " + score + ")");
		
		// The end-of-level handling is posted to runOnUiThread, so the scene changes and sound
		// happen there.
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(solved) {
					_arcardeIndex++;

					if(_arcardeIndex < _arcardeLevel.size()) {
						_level = _arcardeLevel.get(_arcardeIndex);
						
						// Extra touches scale with the next level's solution item count. With 12
						// levels the thirds end at indexes 4 and 8. A next level at index 2 with 5
						// items adds 10 touches, at index 5 it adds 7.5, and at index 9 it adds 5.
						int levelScore = _level.SolutionItems.size();
						
						// puzzles in the first third grant the most extra touches, the last third the fewest
						if(_arcardeIndex < (_arcardeLevel.size() / 3) * 1 ) {
							_remainingTouches = _remainingTouches + (levelScore * 2);
						} else if(_arcardeIndex < (_arcardeLevel.size() / 3) * 2 ){
							// The cast truncates after adding. For example, 3 touches plus 7.5
							// gives 10, not 11.
							_remainingTouches = (int)(_remainingTouches + (levelScore * 1.5));
						} else {
							_remainingTouches = _remainingTouches + levelScore;	
						}
						
						// The level's score is banked before onShowScene moves to the next puzzle.
						_arcardeScore += score;
						
						_board.hide();
						
						// Two arguments and no list, so the scene keeps the run state and only
						// swaps the level.
						onShowScene(SceneManager.SceneAnimation.FORWARD, _level);
					} else {
						// The last puzzle of the list was solved, which completes the run.
						getContext().getResourceManager().playSound(ResourceManager.SID_WIN);
						_arcardeScore += score;
						_endOfGameHelper.setScore(_arcardeScore);
						_endOfGameHelper.setSolvedContent();
						_endOfGameHelper.setEndOfGame();	
					}
				} else {
					getContext().getResourceManager().playSound(ResourceManager.SID_LOOSE);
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
		// The count is decremented before it is compared. When it reaches 0 the board stops
		// accepting touches, and the top frame shows a message instead of the count.
		if (--_remainingTouches <= 0) {
			_board.setNoMoreTouches(true);
			_topFrame.setCenterText("NO MORE TOUCHES");
		} else {
			showRemainingTouches(_remainingTouches);
		}
	}
	
	private void showRemainingTouches(final int remainingTouches) {
		_topFrame.setCenterText("TOUCHES " + remainingTouches);
	}

	private void showScore(final int score) {
		_bottomFrame.setCenterText("SCORE " + score);
	}
}
