/*
 * Runs one puzzle level and reacts to the Board as its listener. onShowScene takes a
 * SceneAnimation, an MLevel and an optional Boolean for hints. It resets the end-of-game state,
 * gives the player one touch per solution item and hands the level to the Board. The Board reports
 * back through onItemTouched, onScoreChanged and onEndOfGame. At the end of a game,
 * EndOfGameHelper swaps the bottom buttons and slides the result panel in. The back button, the
 * next button and the hint dialog restart a level by calling onShowScene directly instead of going
 * through the scene manager. onHideScene adds up the pack scores into the user settings.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.model2.MLevelPackDescriptor;
import de.dorvedor.gb2.model2.MLevelPackStorage;
import de.dorvedor.gb2.model2.MUserSettings;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.PuzzleEndOfGameEntity;
import de.dorvedor.gb2.ui.PuzzleGetHintEntity;
import de.dorvedor.gb2.ui.PuzzleTopFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;
import de.dorvedor.gb2.ui.SceneManager.SceneAnimation;
import de.dorvedor.gb2.ui.SceneManager.SceneId;
import de.dorvedor.gb2.ui.board.Board;
import de.dorvedor.gb2.ui.scene.HelpScene.HelpPage;

import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.background.ColorBackground;

public class PuzzleGameScene extends BaseScene implements Board.IBoardListener
{
	private MenuBottomFrame _bottomFrame;
	private PuzzleEndOfGameEntity _endOfGameEntity;
	private PuzzleGetHintEntity _getHintEntity;

	private FrameButton _retryButton;
	private FrameButton _hintButton;
	private FrameButton _nextButton;
	private FrameButton _backButton;

	private PuzzleTopFrame _topFrame;
	
	private GridEntity _grid;
	private Board _board;
	
	private MLevel _level;
	private int _remainingTouches;
	
	/**
	 * Keeps the end-of-game flags and decides which bottom buttons show; it uses fields set in
	 * onLoadScene, so its methods only work after the scene is loaded.
	 */
	private class EndOfGameHelper
	{
		private boolean _isEndOfGame;
		private boolean _isSolved;
		
		EndOfGameHelper()
		{
		}
		
		boolean isEndOfGame()
		{
			return _isEndOfGame;
		}
		
		boolean isSolved()
		{
			return _isSolved;
		}
		
		/**
		 * Parks the result panel at y 800, below the bottom frame, and leaves only the back button
		 * visible, so a level always starts from the same button layout.
		 */
		void resetEndOfGame()
		{
			_isEndOfGame = false;
			_endOfGameEntity.setVisible(false);			
			_endOfGameEntity.setPosition(0, 800);
			
			_backButton.setVisible(true);
			_retryButton.setVisible(false);
			_nextButton.setVisible(false);
			_hintButton.setVisible(false);
			
			_retryButton.stopAnimation(0);
			_nextButton.stopAnimation(0);
			_hintButton.stopAnimation(0);
		}

		/**
		 * A solved game shows retry and next, and an unsolved one shows retry and hint; all three
		 * buttons are animated whether or not they are visible.
		 */
		void setEndOfGame(boolean isSolved)
		{
			_isEndOfGame = true;
			_isSolved = isSolved;
			_endOfGameEntity.setVisible(true);			
			_backButton.setVisible(false);
			
			_retryButton.setVisible(true);
			_nextButton.setVisible(isSolved);
			_hintButton.setVisible(!isSolved);

			_retryButton.animate(250);
			_nextButton.animate(250);
			_hintButton.animate(250);
			
			if (isSolved)
				getContext().getResourceManager().playSound(ResourceManager.SID_WIN);
			else
				getContext().getResourceManager().playSound(ResourceManager.SID_LOOSE);
	        
			// Slides the panel from y 800 up to y 256 over one second; the modifier removes itself
			// when done so repeated games do not pile up modifiers.
			MoveYModifier moveModifier = new MoveYModifier(1, 800, 256);
			moveModifier.setRemoveWhenFinished(true);
			_endOfGameEntity.registerEntityModifier(moveModifier);			
		}
		
		/**
		 * Writes the score for this one level into the level pack storage; onHideScene later sums
		 * the stored values per pack type.
		 */
		void updateScore(MLevel level, int score)
		{
			getContext().getModel().getLevelPackStorage().setScore(level.getPackDescriptor(), level.getLevelDescriptor(), score);
		}
	}
	
	private EndOfGameHelper _endOfGameHelper = new EndOfGameHelper();
	
	public PuzzleGameScene(SceneManager manager) 
	{
		super(manager, SceneId.PUZZLE_GAME);
	}
	
	public void onLoadScene()
	{
		super.onLoadScene();

		setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));		
		
		// Does nothing while the hint dialog is open. At the end of a game it restarts the same
		// level with a backward animation; otherwise it returns to the level list.
		_backButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_BACK, false)
		{
			protected void onClicked()
			{
				if (!_getHintEntity.isVisible())
				{
					if (_endOfGameHelper.isEndOfGame())
					{
						_board.hide();

						PuzzleGameScene.this.onShowScene(SceneAnimation.BACKWARD, _level);
					}
					else
					{
						setState(true);
						PuzzleGameScene.this.getContext().getSceneManager().showScene(
							SceneId.PUZZLE_LEVEL, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
					}
				}
			}
		};
		
		// Only acts at the end of a game with no hint dialog open. A solved game moves on to the
		// next level, or back to the pack list when getNextLevel returns null. An unsolved game
		// opens the hint dialog with next and back locked until the dialog unlocks them.
		_nextButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_NEXT, false)
		{
			protected void onClicked()
			{
				if (!_getHintEntity.isVisible() && _endOfGameHelper.isEndOfGame())
				{
					if (_endOfGameHelper.isSolved())
					{
						MLevel nextLevel = _level.getNextLevel(PuzzleGameScene.this.getContext());
						
						if (nextLevel != null)
						{
							setState(true);

							_board.hide();
							PuzzleGameScene.this.onShowScene(SceneAnimation.FORWARD, nextLevel);
						}
						else
						{
							setState(true);
							PuzzleGameScene.this.getContext().getSceneManager().showScene(
								SceneId.PUZZLE_LEVELPACK, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
						}

					}
					else
					{
						_nextButton.setLocked(true);
						_backButton.setLocked(true);
						
						_endOfGameEntity.setVisible(false);
						_getHintEntity.show();

					}
				}
			}
		};
		
		_topFrame = new PuzzleTopFrame(getContext(), "PUZZLE");
		_topFrame.setHelpPage(HelpPage.PUZZLE);
		_topFrame.registerTouchAreas(this);
		
		_grid = new GridEntity(getContext());
		
		_board = new Board(getContext());
		
		// The frame is built with back and next; retry and hint are then attached as extra
		// children at the same spots.
		_bottomFrame = new MenuBottomFrame(getContext(), _backButton, _nextButton);
		_bottomFrame.registerTouchAreas(this);
		
		_retryButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_RETRY, false);		
		_hintButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_HINT, false);

		_bottomFrame.attachChild(_retryButton);
		_bottomFrame.attachChild(_hintButton);
		
		// retry and hint buttons sit in place of back and next
		_retryButton.setPosition(_backButton);
		_hintButton.setPosition(_nextButton);
		
		_endOfGameEntity  = new PuzzleEndOfGameEntity(getContext());
		// Closing the dialog always unlocks next and back. When hints were unlocked, the same
		// level restarts with the third onShowScene argument set to true; otherwise the result
		// panel comes back.
		_getHintEntity = new PuzzleGetHintEntity(getContext())
		{
			protected void onClicked(boolean unlocked)
			{
				hide();
								
				_nextButton.setLocked(false);
				_backButton.setLocked(false);
				
				if (unlocked)
				{
					_board.hide();
					PuzzleGameScene.this.onShowScene(SceneAnimation.BACKWARD, _level, true);
				}
				else
				{
					_endOfGameEntity.setVisible(true);
				}
			}
		};
		
		// The top frame sits at y 0, the grid and board at y 160 and the bottom frame at y 620;
		// both overlays wait off screen at y 800.
		_topFrame.setPosition(0, 0);		
		_grid.setPosition(0, 160);		
		_board.setPosition(0, 160);		
		_bottomFrame.setPosition(0, 620);		
		_endOfGameEntity.setPosition(0, 800);
		_endOfGameEntity.setVisible(false);		
		_getHintEntity.setPosition(0, 800);
		_getHintEntity.setVisible(false);		
		
		// Later children draw over earlier ones, so the board covers the grid, the frames cover
		// the result panel and the hint dialog covers everything.
		attachChild(_grid);
		attachChild(_board);
		attachChild(_endOfGameEntity);
		attachChild(_topFrame);
		attachChild(_bottomFrame);
		attachChild(_getHintEntity);

		// Only the hint dialog is registered here because the two frames register their own touch
		// areas.
		registerTouchArea(_getHintEntity);

	}
	
	/**
	 * params[0] must be a SceneAnimation and params[1] an MLevel; params[2] is read as a Boolean
	 * only when at least three arguments are given.
	 */
	public void onShowScene(Object...params)
	{
		super.onShowScene(params);
		
		GB2.logDebug("PuzzleGameScene.onShowScene(" + params + ")");
		
		_getHintEntity.update();
		
		boolean isShowHints = false;
		
		if (params.length >= 3)
			isShowHints = (Boolean) params[2];

		SceneAnimation animation = (SceneAnimation) params[0];
		
		_bottomFrame.setCenterText("CLEAR PUZZLE");
		_backButton.setLocked(false);
		
		_endOfGameHelper.resetEndOfGame();		
		_nextButton.setLocked(false);
		
		_level = (MLevel) params[1];
		
		_topFrame.setSubTitleText(_level.getLevelDescriptor().Label);

		// The touch budget equals the number of solution items, so a level with 5 items starts at
		// "TOUCHES 5".
		_remainingTouches = _level.SolutionItems.size(); 
		showRemainingTouches(_remainingTouches);
		
		_board.setLevel(_level, this);
		
		if (animation  == SceneAnimation.FORWARD)
		{
			_grid.show(0.25f, true);
		}
		else
		{
			_grid.show(0.25f, false);
		}
		
		// Hints appear only when the hint dialog restarted the level.
		_board.show(0.5f, isShowHints);
		
		_topFrame.setLocked(false);
	}
	
	/**
	 * The board is hidden as soon as a hide begins, before onHideScene runs.
	 */
	public void onBeforeHideScene()
	{
		super.onBeforeHideScene();
		
		GB2.logDebug("***BEFORE HIDE****");
		
		_board.hide();
	}
		
	/**
	 * Recomputes the score total for the pack type of the level just played. For example, public
	 * packs scoring 120 and 80 set the puzzle score to 200. Any level from a non-public pack sums
	 * only TYPE_CUSTOM packs.
	 */
	public void onHideScene()
	{
		super.onHideScene();
		
		GB2.logDebug("***HIDE****");
		
		_grid.hide();
		
		_endOfGameHelper.resetEndOfGame();		
		_backButton.setDefault();
		
		_topFrame.setLocked(true);
		
		// public packs add up to the puzzle score, custom packs to the custom score
		if (_level.getPackDescriptor().Type == MLevelPackDescriptor.TYPE_PUBLIC)
		{
			int score = 0;
			MLevelPackStorage storage = getContext().getModel().getLevelPackStorage();
			
			for(MLevelPackDescriptor pack : storage.getLevelPacks())
			{
				if (pack.Type == MLevelPackDescriptor.TYPE_PUBLIC)
				{
					score += storage.getScore(pack);
				}
			}
			
			getContext().getModel().getUserSettings().setScore(MUserSettings.MODE_PUZZLE, score, null);
		}
		else
		{
			int score = 0;
			MLevelPackStorage storage = getContext().getModel().getLevelPackStorage();
			
			for(MLevelPackDescriptor pack : storage.getLevelPacks())
			{
				if (pack.Type == MLevelPackDescriptor.TYPE_CUSTOM)
				{
					score += storage.getScore(pack);
				}
			}
			
			getContext().getModel().getUserSettings().setScore(MUserSettings.MODE_CUSTOM, score, null);	
		}
	}
	
	public void onScoreChanged(int score)
	{
		showScore(score);
	}
	
	/**
	 * A solved game stores its score before asking for the next level and picking the message. A
	 * failed game only shows the fail message.
	 */
	public void onEndOfGame(boolean solved, int score)
	{
		GB2.logDebug("PuzzleGameScene.onEndOfGame(" + solved + ", " + score + ")");
		
		if (solved)
		{
			_endOfGameHelper.updateScore(_level, score);
			
			String message;
			
			if (_level.getNextLevel(getContext()) != null)
			{
				message = "Next puzzle unlocked.";
			}
			else
			{
				message = "Level pack completed.";
			}
			
			// Touches used is solution items minus touches left, so 5 items with 2 left reports 3.
			_endOfGameEntity.setPassMessage(_level, score, _level.SolutionItems.size() - _remainingTouches, message);
			_endOfGameHelper.setEndOfGame(solved);
		}
		else
		{
			_endOfGameEntity.setFailMessage(_level);
			_endOfGameHelper.setEndOfGame(solved);
		}
	}
	
	/**
	 * Going from 1 to 0 tells the board no touches remain and replaces the counter with "NO MORE
	 * TOUCHES"; any count still above zero is just redrawn.
	 */
	public void onItemTouched(int col, int row)
	{
		_remainingTouches--;
		
		if (_remainingTouches <= 0)
		{
			_board.setNoMoreTouches(true);
			
			_topFrame.setCenterText("NO MORE TOUCHES");
		}
		else
		{
			showRemainingTouches(_remainingTouches);
		}
	}
	
	private void showRemainingTouches(int touches)
	{
		_topFrame.setCenterText("TOUCHES " + touches);
	}

	private void showScore(int score)
	{
		_bottomFrame.setCenterText("SCORE " + score);
	}
	
}
