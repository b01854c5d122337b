/*
 * Runs one player's share of a two-player turn-based match on a puzzle board. onShowScene reads up
 * to four arguments: an animation, an optional level, an optional match handler and an optional
 * hint flag. It resets the per-turn counters and gives the level to the Board. The Board reports
 * touches, score changes and level completion back through the IBoardListener callbacks, which add
 * to _turnTouches and _matchScore and let EndOfGameHelper fill and slide in the comparison panel.
 * Once that end-of-game state is set, the back and hint click handlers either replay the level or
 * commit the turn into the match data, then load the next level or post the turn or match result
 * to the handler and return to the game-service scene.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.ggs.GB2MatchData;
import de.dorvedor.gb2.ggs.GB2MatchHandler;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.EndOfTurnEntity;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.PuzzleGetHintEntity;
import de.dorvedor.gb2.ui.PuzzleTopFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;
import de.dorvedor.gb2.ui.SceneManager.SceneAnimation;
import de.dorvedor.gb2.ui.SceneManager.SceneId;
import de.dorvedor.gb2.ui.board.Board;

import java.util.List;

import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.background.ColorBackground;

// ========================================================================
// ----- PUBLIC -----
// ========================================================================

public class TurnBasedGameScene extends BaseScene implements Board.IBoardListener {

	// ========================================================================
	// ----- Members -----
	// ========================================================================

	// ----- PRIVATE -----

	private PuzzleGetHintEntity 						_getHintEntity;
	private Board 										_board;
	private GridEntity 									_grid;
	/**
	 * Created with the scene, but its methods use buttons, entities and the match handler that
	 * only exist after onLoadScene and a handler-carrying onShowScene.
	 */
	private EndOfGameHelper								_endOfGameHelper = new EndOfGameHelper();
	private FrameButton									_backButton;
	private FrameButton									_hintButton;
	private FrameButton									_retryButton;
	private FrameButton									_nextButton;
	private EndOfTurnEntity								_endOfGameEntity;
	private MenuBottomFrame 							_bottomFrame;
	private PuzzleTopFrame 								_topFrame;
	private GB2MatchHandler								_matchHandler;
	/**
	 * Levels of the whole match, taken from the match data; _matchIndex is the current turn's
	 * LevelIndex into this list.
	 */
	private List<MLevel>								_matchLevel;
	private int											_matchIndex;
	private MLevel										_level;
	/**
	 * Touches made on the level currently shown; reset on every re-show, and added to the player's
	 * stored Touches only when a turn is committed.
	 */
	private int											_turnTouches;
	/**
	 * Score of the current attempt; it grows only in onEndOfGame and is cleared whenever a level
	 * is re-shown, so a retry throws it away.
	 */
	private int 										_matchScore;

	// ========================================================================
	// ----- c'tor -----
	// ========================================================================

	public TurnBasedGameScene(SceneManager sceneManager) {
		super(sceneManager, SceneId.TURN_BASED_GAME);
	}

	// ========================================================================
	// ----- Scene lifecycle -----
	// ========================================================================

	@Override
	public void onLoadScene() {
		super.onLoadScene();

		setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));

		// create BackButton
		_backButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_BACK, false) {
			@Override
			protected void onClicked() {
				// Clicks are ignored while the hint dialog is open.
				if (!_getHintEntity.isVisible()) {
					// After a finished level, back means retry: the same level is shown again with
					// a two-entry args array, so the handler is not unpacked again and both
					// counters go back to zero.
					if (_endOfGameHelper.isEndOfGame()) {
						_board.hide();

						_turnTouches = 0;
						_matchScore = 0;
						TurnBasedGameScene.this.onShowScene(SceneAnimation.BACKWARD, _level);

					} else {
						// The handler call is posted to the UI thread; the scene switch below goes
						// ahead without waiting for it.
						TurnBasedGameScene.this.getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_matchHandler.onCancelTurnUpdateMatch();
							}
						});

						setState(true);
						TurnBasedGameScene.this.getContext().getSceneManager().showScene(SceneId.GAME_SERVICE, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
					}
				}
			}
		};

		_hintButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_HINT, false) {
			@Override
			protected void onClicked() {
				// At end of game this button commits the turn instead of offering a hint.
				if (_endOfGameHelper.isEndOfGame()) {
					final GB2MatchData md = _matchHandler.getMatchData();
					// In final-result mode the scene only shows the standings, so the only step
					// left is to end the match.
					if (md.isShowFinalResult()) {
						GB2.logDebug("DEMO click next player 2 after show final result");
						TurnBasedGameScene.this.getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_matchHandler.onEndMatchUpdateMatch();
							}
						});

						setState(true);
						TurnBasedGameScene.this.getContext().getSceneManager().showScene(SceneId.GAME_SERVICE, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
					} else {
					// Credits the finished attempt to the player who owns the current turn, e.g.
					// stored Score 120 and Touches 8 plus a turn of 40 points and 5 touches gives
					// 160 and 13; Index records the turn that player has reached.
					GB2MatchData.PlayerData player = md.getPlayer()[md.getCurrentTurn().PlayerIndex];
					player.Score += _matchScore;
					player.Touches += _turnTouches;
					player.Index = _matchHandler.getMatchData().getCurrentTurn().TurnIndex;

					// next turn belong to current player
					if (md.getNextTurn() != null && md.getCurrentTurn().PlayerIndex == md.getNextTurn().PlayerIndex) {
						md.incrementTurn();
						_matchIndex = md.getCurrentTurn().LevelIndex;
						_level = _matchLevel.get(_matchIndex);

						_board.hide();

						_turnTouches = 0;
						_matchScore = 0;
						TurnBasedGameScene.this.onShowScene(SceneAnimation.BACKWARD, _level);
					} else {
						// next turn belongs to the other player or the match is over
						final boolean isLastTurn = md.getCurrentTurn().IsLast;
						md.incrementTurn();

						TurnBasedGameScene.this.getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isLastTurn) {
									_matchHandler.onEndMatchUpdateMatch();
								} else {
									_matchHandler.onEndTurnUpdateMatch();
								}
							}
						});

						setState(true);
						TurnBasedGameScene.this.getContext().getSceneManager().showScene(SceneId.GAME_SERVICE, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
					}
					}
				} else if (!_getHintEntity.isVisible()) {
					// show the "Get Hint" dialog and lock the buttons
					setState(true);
					// Both buttons stay locked until the dialog's onClicked unlocks them.
					_hintButton.setLocked(true);
					_backButton.setLocked(true);
					_getHintEntity.show();
				}
			}
		};

		// create TopFrame
		_topFrame = new PuzzleTopFrame(getContext(), "MULTIPLAYER MATCH");
		_topFrame.registerTouchAreas(this);

		_grid = new GridEntity(getContext());
		_board = new Board(getContext());

		// create BottomFrame
		_bottomFrame = new MenuBottomFrame(getContext(), _backButton, _hintButton);
		_bottomFrame.registerTouchAreas(this);

		_retryButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_RETRY, false);
		_nextButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_NEXT, false);

		_bottomFrame.attachChild(_retryButton);
		_bottomFrame.attachChild(_nextButton);

		// Retry and next sit exactly on top of back and hint; resetEndOfGame keeps them hidden
		// until setEndOfGame swaps the two pairs.
		_retryButton.setPosition(_backButton);
		_nextButton.setPosition(_hintButton);

		_endOfGameEntity = new EndOfTurnEntity(getContext());

		// Closing the dialog unlocks the buttons; choosing the hint restarts the same level with
		// args[3] true and args[2] null, so the handler is kept and the counters are cleared.
		_getHintEntity = new PuzzleGetHintEntity(getContext()) {
			@Override
			protected void onClicked(boolean solveByHint) {
				hide();
				_hintButton.setDefault();
				_hintButton.setLocked(false);
				_backButton.setLocked(false);
				if (solveByHint) {
					_board.hide();

					TurnBasedGameScene.this.onShowScene(SceneAnimation.BACKWARD, _level, null, true);
				}
			}
		};

		_topFrame.setPosition(0, 0);
		_grid.setPosition(0, 160);
		_board.setPosition(0, 160);
		_bottomFrame.setPosition(0, 620);
		// Both overlays start hidden at y 800, below the bottom frame at 620; setEndOfGame slides
		// the result panel up from there.
		_endOfGameEntity.setPosition(0, 800);
		_endOfGameEntity.setVisible(false);
		_getHintEntity.setPosition(0, 800);
		_getHintEntity.setVisible(false);

		// Attach order sets the drawing order, so the hint dialog is drawn over everything and the
		// result panel under both frames.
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

		GB2.logDebug("TurnBasedGameScene.onShowScene(" + args + ")");

		// 1. Update the hint overlay
		_getHintEntity.update();

		// 2. Try to unpack the handler. It is the
		// third entry in the array
		if (args.length > 2 && args[2] instanceof GB2MatchHandler) {
			_matchHandler = (GB2MatchHandler) args[2];

			if (_matchHandler.getMatchData().isShowFinalResult()) {
				_matchLevel = _matchHandler.getMatchData().getLevels();
				_matchIndex = _matchHandler.getMatchData().getCurrentTurn().LevelIndex;
				// The final-result view gets a level built from nulls instead of one of the match
				// levels.
				_level = new MLevel(null, null);

				_turnTouches = 0;
				_matchScore = 0;

			} else {
				_matchLevel = _matchHandler.getMatchData().getLevels();
				_matchIndex = _matchHandler.getMatchData().getCurrentTurn().LevelIndex;
				_level = _matchLevel.get(_matchIndex);

				_turnTouches = 0;
				_matchScore = 0;
			}
		}

		// 3. A level passed in args overrides the one from the match data
		if (args[1] != null) {
			_level = (MLevel) args[1];
			_turnTouches = 0;
			_matchScore = 0;
		}

		// 4. Unpack the hint predicate if it is set
		boolean isShowHints = false;
		if (args.length > 3) {
			// Unboxing means args[3] must be a non-null Boolean whenever a fourth entry is passed.
			isShowHints = (Boolean) args[3];
		}
		SceneAnimation last = (SceneAnimation) args[0];

		// 5. Set values in components
		_bottomFrame.setCenterText("CLEAR PUZZLE");
		_backButton.setLocked(false);
		_hintButton.setLocked(false);
		// Clears any leftover result panel and brings back the back and hint buttons before the
		// new level starts.
		_endOfGameHelper.resetEndOfGame();

		// The turn number is 1-based: _matchIndex 2 in a match of 10 levels shows "TURN 3/10".
		_topFrame.setSubTitleText("TURN " + (_matchIndex + 1) + "/" + _matchLevel.size());
		showTurnTouches(_turnTouches);

		_board.setLevel(_level, this);

		// 6. Start the animations
		if (last == SceneAnimation.FORWARD) {
			_grid.show(0.25f, true);
		} else {
			_grid.show(0.25f, false);
		}

		_board.show(0.5f, isShowHints);
		_topFrame.setLocked(false);
	}
	
	@Override
	public void onBeforeHideScene() {
		super.onBeforeHideScene();
		GB2.logDebug("***BEFORE HIDE****");

		// The board is hidden before the scene is hidden; the grid follows in onHideScene.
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

	// ========================================================================
	// ----- IBoardListener interface -----
	// ========================================================================

	@Override
	public void onScoreChanged(int score) {
		// Adds the board's running score to _matchScore, which is still zero during a freshly
		// shown level.
		showScore(_matchScore + score);
	}

	@Override
	public void onEndOfGame(boolean isWin, final int score) {
		
		// isWin is only logged; both branches below treat every end of level as solved.
		GB2.logDebug("TurnBasedGameScene.onEndOfGame(" + isWin + ", " + score + ")");

		getContext().runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				// Chooses the panel by position in the match: with 10 levels, indexes 0 to 8 give
				// the turn-end text and index 9 gives the match-end text. The work runs on the UI
				// thread.
				if (_matchIndex <  _matchLevel.size() - 1) {
					getContext().getResourceManager().playSound(ResourceManager.SID_WIN);
					_matchScore += score;
					_endOfGameHelper.setScore(_matchScore);
					_endOfGameHelper.setTurnEndContent();
					_endOfGameHelper.setEndOfGame();
				} else {
					getContext().getResourceManager().playSound(ResourceManager.SID_WIN);
					_matchScore += score;
					_endOfGameHelper.setScore(_matchScore);
					_endOfGameHelper.setGameEndContent();
					_endOfGameHelper.setEndOfGame();
				}			
			}
		});		
	}

	@Override
	public void onItemTouched(int col, int row) {
		// Every touch the board reports counts, and the top frame is updated at once.
		_turnTouches++;
		showTurnTouches(_turnTouches);
	}

	// ========================================================================
	// ----- Privates -----
	// ========================================================================

	// ----- InnerClass -----

	private class EndOfGameHelper {

		private boolean 	_isEndOfGame;
		private int			_score;

		void setScore(int score) {
			GB2.logDebug("EndOfGameHelper.setScore()");
			_score = score;
		}

		/**
		 * Builds one column per player slot (0 and 1) plus a headline and a prompt. The current
		 * player's totals include the uncommitted _turnTouches and _score, while the other
		 * player's totals come straight from the stored data.
		 */
		private void setContent(String title) {
			GB2.logDebug("EndOfGameHelper.setTurnEndContent()");

			// values to compare
			int[] cmpIndex = new int[2];
			int[] cmpTouch = new int[2];
			int[] cmpScore = new int[2];

			GB2MatchData.TurnData td = _matchHandler.getMatchData().getCurrentTurn();
			GB2MatchData.PlayerData[] player = _matchHandler.getMatchData().getPlayer();

			String sTitle = title;
			String sSubTitle = "Touches: " + _turnTouches + "  Score: " + _score;
			String[] sPlayer = new String[2];
			String[] sPuzzle = new String[2];
			String[] sTouches = new String[2];
			String[] sScore = new String[2];

			for (int i=0; i<2; i++) {
				if (player[i] != null) {
					sPlayer[i] = player[i].Name;
					// Only the current player's column adds this turn's numbers; the other player
					// shows the values stored when their last turn was committed.
					if (td.PlayerIndex == i) {
						sPuzzle[i] = td.TurnIndex + "/" + _matchLevel.size();
						sTouches[i] = String.valueOf(player[i].Touches + _turnTouches);
						sScore[i] = String.valueOf(player[i].Score + _score);						
						cmpIndex[i] = td.TurnIndex;
						cmpTouch[i] = player[i].Touches + _turnTouches;
						cmpScore[i] = player[i].Score + _score;
					} else {
						sPuzzle[i] = player[i].Index + "/" + _matchLevel.size();
						sTouches[i] = String.valueOf(player[i].Touches);
						sScore[i] = String.valueOf(player[i].Score);
						cmpIndex[i] = player[i].Index;
						cmpTouch[i] = player[i].Touches;
						cmpScore[i] = player[i].Score;
					}
				} else {
					// An empty opponent slot shows a placeholder name and zeros, which also counts
					// as turn 0 in the comparison below.
					sPlayer[i] = "Your opponent";
					sPuzzle[i] = "0/10";
					sTouches[i] = "0";
					sScore[i] = "0";
					cmpIndex[i] = 0;
					cmpTouch[i] = 0;
					cmpScore[i] = 0;
				}
			}

			GB2MatchData.TurnData nt = _matchHandler.getMatchData().getNextTurn();
			String sMessage;
			// The prompt names the step the next click takes: submitting the match, playing
			// another own turn, or handing over.
			if (td.IsLast || nt == null) {
				sMessage = "Retry last turn\nor submit the final result.";				
			} else {
				if (td.PlayerIndex == nt.PlayerIndex) {
					sMessage = "Retry last turn\nor make your next turn.";					
				} else {
					sMessage = "Retry last turn\nor hand over to next player.";
				}
			}

			// Players are compared only when both have reached the same turn index; otherwise the
			// subtitle keeps the touches-and-score line.
			if (cmpIndex[0] == cmpIndex[1]) {
				// Fewer touches is better. Player 0 with 12 and player 1 with 15 gives diff -3,
				// read as "You have 3 touches advantage." when player 0 is current and as "You lie
				// 3 touches back." otherwise. A difference of 1 uses the singular.
				int diff = cmpTouch[0] - cmpTouch[1];
				if (diff == 0) {
					if (cmpScore[0] != cmpScore[1]) {
						sSubTitle = "Tie. Only the score differ.";
					} else {
						sSubTitle = "Tie. Not even the points differ.";
					}
				} else if (diff < 0) {
					// first player has fewer touches
					if (td.PlayerIndex == 0) {
						if (Math.abs(diff) > 1) {
							sSubTitle = "You have " + -diff +" touches advantage.";							
						} else {
							sSubTitle = "You have " + -diff +" touch advantage.";
						}
					} else {
						if (Math.abs(diff) > 1) {
							sSubTitle = "You lie " + -diff +" touches back.";							
						} else {
							sSubTitle = "You lie " + -diff +" touch back.";
						}
					}

				} else {
					// second player has fewer touches
					if (td.PlayerIndex == 0) {
						if (Math.abs(diff) > 1) {
							sSubTitle = "You lie " + diff +" touches back.";							
						} else {
							sSubTitle = "You lie " + diff +" touch back.";
						}
					} else {
						if (Math.abs(diff) > 1) {
							sSubTitle = "You have " + diff +" touches advantage.";							
						} else {
							sSubTitle = "You have " + diff +" touch advantage.";
						}
					}
				}
			}

			_endOfGameEntity.setContent(sTitle, sSubTitle, 
					sPlayer[0], sPuzzle[0], sTouches[0], sScore[0], "TOTAL TURNS", "TOTAL TOUCHES", "TOTAL SCORE", 
					sPlayer[1], sPuzzle[1], sTouches[1], sScore[1], sMessage);

			// The leader marker follows the same rule: fewer touches first, then the higher score;
			// when both are equal, showLeader is not called.
			if (cmpIndex[0] == cmpIndex[1]) {
				if (cmpTouch[0] < cmpTouch[1]) {
					// first player leads
					_endOfGameEntity.showLeader(true);
				} else if (cmpTouch[0] > cmpTouch[1]) {
					// second player leads
					_endOfGameEntity.showLeader(false);
				} else {
					if (cmpScore[0] > cmpScore[1]) {
						_endOfGameEntity.showLeader(true);
					} else if (cmpScore[0] < cmpScore[1]) {
						_endOfGameEntity.showLeader(false);
					}
				}				
			}
		}

		void setTurnEndContent() {
			GB2.logDebug("EndOfGameHelper.setTurnEndContent()");

			setContent("PUZZLE SOLVED");

		}

		void setGameEndContent() {

			GB2.logDebug("EndOfGameHelper.setTurnEndContent()");
			setContent("MATCH SOLVED");
		}

		void setEndOfGame() {
			GB2.logDebug("EndOfGameHelper.setEndOfGame()");
			_isEndOfGame = true;

			_hintButton.setVisible(false);
			_backButton.setVisible(false);
			_retryButton.setVisible(true);
			_nextButton.setVisible(true);
			_retryButton.animate(250);
			_nextButton.animate(250);

			_endOfGameEntity.setPosition(0, 800);
			// The panel is reset to y 800 first so each slide runs from 800 to 256 over one
			// second, and the modifier removes itself when it finishes.
			MoveYModifier m = new MoveYModifier(1, 800, 256);
			m.setRemoveWhenFinished(true);
			_endOfGameEntity.registerEntityModifier(m);

			_endOfGameEntity.setVisible(true);
		}

		void resetEndOfGame() {
			GB2.logDebug("EndOfGameHelper.resetEndOfGame()");

			// Undoes setEndOfGame, hiding and stopping retry and next so the back and hint
			// handlers return to their normal paths.
			_hintButton.setVisible(true);
			_backButton.setVisible(true);
			_endOfGameEntity.setVisible(false);
			_retryButton.setVisible(false);
			_nextButton.setVisible(false);
			_retryButton.stopAnimation(0);
			_nextButton.stopAnimation(0);
			_isEndOfGame = false;
		}

		boolean isEndOfGame() {
			GB2.logDebug("EndOfGameHelper.isEndOfGame()");
			return _isEndOfGame;
		}
	}

	private void showTurnTouches(int touches) {
		_topFrame.setCenterText("TOUCHES " + touches);
	}

	/**
	 * Takes over the bottom frame's centre text, which onShowScene sets to "CLEAR PUZZLE" until
	 * the first score change.
	 */
	private void showScore(int score) {
		_bottomFrame.setCenterText("SCORE " + score);
	}

}
