/*
 * A two-player, turn-based puzzle scene: it plays one level per turn from the match data a match
 * handler supplies, counts the touches and score of the running turn, and shows a result panel
 * when the board reports the end of a game. onShowScene is driven by positional parameters
 * (animation, optional level, optional handler, optional final-result flag), and the button
 * handlers call it again to replay or advance. Pressing next folds the turn's touches and score
 * into the current player's match data. It then either starts the same player's next level,
 * submits the last turn and reshows the scene in final-result mode, or ends the turn and returns
 * to the game service scene. Match handler updates are posted through runOnUiThread, and the inner
 * end-of-game helper owns the end-of-game flag that both button handlers branch on.
 */
package de.dorvedor.gb2.ui.scene;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.ggs.GB2MatchData;
import de.dorvedor.gb2.ggs.GB2MatchData.PlayerData;
import de.dorvedor.gb2.ggs.GB2MatchData.TurnData;
import de.dorvedor.gb2.ggs.GB2MatchHandler;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.BaseScene.SceneState;
import de.dorvedor.gb2.ui.EndOfTurnEntity;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.PuzzleTopFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;
import de.dorvedor.gb2.ui.SceneManager.SceneAnimation;
import de.dorvedor.gb2.ui.SceneManager.SceneId;
import de.dorvedor.gb2.ui.board.Board;
import de.dorvedor.gb2.ui.scene.HelpScene.HelpPage;

import java.util.List;

import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.background.ColorBackground;

/**
 * Registered as the board's listener through Board.setLevel(level, this), so touches, score
 * changes and the end of a game arrive through the listener overrides below.
 */
public class TurnBasedGameScene2 extends BaseScene implements Board.IBoardListener {
	
	/*****************************************************************
	 * PRIVATE MEMBERS
	 ****************************************************************/	
	
	private GridEntity _grid;	
	
	private FrameButton _backButton;	
	private FrameButton _nextButton;
	private FrameButton _retryButton;

	private MenuBottomFrame _bottomFrame;
	private PuzzleTopFrame _topFrame;
	
	/**
	 * True only while the scene shows the final result after the last turn; onShowScene clears it
	 * on every show and sets it only from a Boolean fourth parameter.
	 */
	private boolean _isShowFinalResult;

	/**
	 * Score of the running turn, written only by onEndOfGame; it stays 0 during play, and both
	 * counters are reset on every show.
	 */
	private int _matchScore;
	private int _turnTouches;
	
	private GB2MatchHandler _matchHandler;
	private EndOfTurnEntity _endOfGameEntity;			

	/**
	 * Built from the match data when a handler is passed in; the current player is the one named
	 * by the current turn, and the opponent holds the other array slot.
	 */
	private PlayerInfo _currentPlayer;
	private PlayerInfo _opponentPlayer;
	
	/**
	 * LevelIndex of the current turn, used for the "TURN n/m" subtitle and for detecting the last
	 * level.
	 */
	private int _levelIndex;
	private List<MLevel> _levels;
    
	private Board _board;
    private MLevel _level;
	
	private EndOfGameHelper _endOfGameHelper = new EndOfGameHelper();
	
	/*****************************************************************
	 * PUBLIC METHODS
	 ****************************************************************/	
	
	/**
	 * Constructor
	 * @param manager
	 */
	public TurnBasedGameScene2(SceneManager manager){
		super(manager, SceneId.TURN_BASED_GAME);
	}    
	
	
	/*****************************************************************
	 * PUBLIC OVERRIDES
	 ****************************************************************/
	
    @Override
    public void onLoadScene() {
		super.onLoadScene();
		
        this.setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));
            		
		this._backButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_BACK, false){
			@Override
    		protected void onClicked() {	    		
    			// After a game ends, back either leaves the final result or retries the same
    			// level; before that, it cancels the turn and returns to the game service scene.
    			if(_endOfGameHelper._isEndOfGame){
    				if(_isShowFinalResult){
    					// From the back button, the end-of-match update is posted only when the
    					// current player sits in slot 1; for slot 0 the scene just switches.
    					if(_currentPlayer.Index == 1){   					
    						 TurnBasedGameScene2.this.getContext().runOnUiThread(new Runnable() {
    							 public void run() {
    			    	    		_matchHandler.onEndMatchUpdateMatch();	
    							 };
    						 });	
    		    		}   	
    					
	    				this.setState(true);
	    				TurnBasedGameScene2.this.getContext().getSceneManager().showScene(SceneId.GAME_SERVICE, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);    			
    				}else{
    					_board.hide();    					
    					
	    				_turnTouches = 0;
	    				_matchScore = 0;
	    				// With only two parameters, the handler branch and the final-result branch
	    				// of onShowScene are skipped, so the players, level index and match data
	    				// stay as they were and only the board restarts.
	    				onShowScene(SceneAnimation.BACKWARD, _level);
    				}
    			}else{
    				TurnBasedGameScene2.this.getContext().runOnUiThread(new Runnable() {
						public void run() {
    		    			_matchHandler.onCancelTurnUpdateMatch();	
						};
					});	
    				this.setState(true);
    				TurnBasedGameScene2.this.getContext().getSceneManager().showScene(SceneId.GAME_SERVICE, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
    			}
    		}
    	};
    	    	
    	this._nextButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_NEXT, false){
    		@Override
    		protected void onClicked() {    			
    			if(_isShowFinalResult){
    				TurnBasedGameScene2.this.getContext().runOnUiThread(new Runnable() {
						public void run() {
	    	    		_matchHandler.onEndMatchUpdateMatch();	
						};
					});	    			
    				
    				this.setState(true);
    				TurnBasedGameScene2.this.getContext().getSceneManager().showScene(SceneId.GAME_SERVICE, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
    			}else{	    			 	
	    			// Commit the finished turn into the shared match data before deciding who
	    			// plays next.
	    			GB2MatchData md = _matchHandler.getMatchData();
	    			
	    			// Update the current player data
	    			PlayerData player = md.getPlayer()[_currentPlayer.Index];
	    			player.Touches +=  _turnTouches;
	    			player.Score += _matchScore;
	    			// PlayerData.Index counts completed turns, because PlayerInfo reads it as
	    			// TotalTurns; e.g. Index 2, Touches 10 plus a turn of 4 touches and score 300
	    			// gives Index 3, Touches 14, Score increased by 300.
	    			player.Index++;
	    			
	    			// Update the current player information 
    			 	_currentPlayer.TotalTouches = player.Touches;
    			 	_currentPlayer.TotalScore =  player.Score;
    			 	_currentPlayer.TotalTurns = player.Index;

    			 	// If the same player has the next turn, continue here
    			 	// instead of handing over to the other player.
	    			TurnData td = md.getNextTurn();    			
	    			// getNextTurn can be null, so the null check comes first; a matching player
	    			// index means this player also owns the following turn.
	    			if(td != null && td.PlayerIndex == _currentPlayer.Index){
	    				// Set next turn
	    				md.incrementTurn();
	    				
	    				// Update Levels
	    				_levelIndex = md.getCurrentTurn().LevelIndex;
	    				_level = _levels.get(_levelIndex);	    				
	    				
	    				_board.hide();	    				
	    				
	    				_turnTouches = 0;
	    				_matchScore = 0;
	    				// No handler parameter is passed, so _currentPlayer keeps the object whose
	    				// totals were just updated above.
	    				onShowScene(SceneAnimation.BACKWARD, _level);    					    				
	    			}else{	    				
    			 		// IsLast is read before incrementTurn, because afterwards getCurrentTurn
    			 		// returns the following turn.
    			 		boolean isLastTurn = md.getCurrentTurn().IsLast;	
    			 		
    			 		// Set next turn
	    				md.incrementTurn();
    			 		
    			 		// isLastTurn is effectively final, which lets the Runnable capture it; the
    			 		// last turn ends the match, any other turn just ends this player's turn.
    			 		TurnBasedGameScene2.this.getContext().runOnUiThread(new Runnable() {
							public void run() {
			    	    		if(isLastTurn){	
			    	    			_matchHandler.onEndMatchUpdateMatch();	    		
			    	    		}else{			    	    	
			    	    			_matchHandler.onEndTurnUpdateMatch();	    		
			    	    		} 	     				    	
							};
						});	    			 	
	    			 	
    	    			// Scene transition and end of feedback
    	    			if(isLastTurn){
    	    				_board.hide();
    	    				
    	    				_turnTouches = 0;
    	    				_matchScore = 0;
    	    				// A null second parameter keeps the current level and a null third
    	    				// skips reloading the players; the true flag switches onShowScene into
    	    				// final-result mode.
    	    				onShowScene(SceneAnimation.BACKWARD, null, null, true);
    	    			}else{			
    						this.setState(true);
    						TurnBasedGameScene2.this.getContext().getSceneManager().showScene(SceneId.GAME_SERVICE, SceneState.SCENE_LOADED, SceneAnimation.BACKWARD);
    					} 	 
	    			}
    			}
    		}
    	};
    	    	
    	this._topFrame = new PuzzleTopFrame(getContext(), "MULTIPLAYER MATCH");    	
    	this._topFrame.setHelpPage(HelpPage.TURNBASED);
    	this._topFrame.registerTouchAreas(this);
    	
    	this._grid = new GridEntity(getContext());
        this._board = new Board(getContext());  
    	    	     
    	this._bottomFrame = new MenuBottomFrame(getContext(), this._backButton, this._nextButton);
		this._bottomFrame.registerTouchAreas(this);
		    	
		// The retry button sits on the back button's spot inside the bottom frame; setEndOfGame
		// shows retry and hides back for an intermediate result.
		this._retryButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_RETRY, false);
		this._bottomFrame.attachChild(this._retryButton);
		this._retryButton.setPosition(this._backButton);
    	    	
    	this._endOfGameEntity = new EndOfTurnEntity(getContext());   	
    	     
       	// The grid and board share the area starting at y 160, and the result panel starts hidden
       	// at y 800, the point setEndOfGame slides it up from.
       	this._topFrame.setPosition(0, 0);
       	this._grid.setPosition(0, 160);
       	this._board.setPosition(0, 160);
    	this._bottomFrame.setPosition(0, 620);    	
    	this._endOfGameEntity.setPosition(0, 800);
		this._endOfGameEntity.setVisible(false);

    	// Attach order sets draw order, so the frames are drawn above the board and the result
    	// panel.
    	this.attachChild(this._grid);
    	this.attachChild(this._board);
    	this.attachChild(this._endOfGameEntity);
    	this.attachChild(this._topFrame);
		this.attachChild(this._bottomFrame);
	}
    
    @Override
	public void onShowScene(Object... params) {
    	super.onShowScene(params);
    	
    	GB2.logDebug("TurnBasedGameScene.onShowScene(" + params + ")");
    	      	
        this._isShowFinalResult = false;
        this._matchScore = 0;
    	this._turnTouches = 0;

    	// Only a show that receives the handler reloads the players and level list; reshows from
    	// the buttons keep the previous ones.
    	if(params.length > 2 && params[2] instanceof GB2MatchHandler){
    		this._matchHandler = (GB2MatchHandler)params[2]; 
    		TurnData td = this._matchHandler.getMatchData().getCurrentTurn();        	    		
    		
    		// Update Players
    		if(td.PlayerIndex == 0){
    			this._currentPlayer = new PlayerInfo(this._matchHandler.getMatchData().getPlayer()[0], 0);
    			this._opponentPlayer = new PlayerInfo(this._matchHandler.getMatchData().getPlayer()[1], 1);
    		}else{
    			this._currentPlayer = new PlayerInfo(this._matchHandler.getMatchData().getPlayer()[1], 1);
    			this._opponentPlayer = new PlayerInfo(this._matchHandler.getMatchData().getPlayer()[0], 0);
    		}	
    		
    		// Update Levels
    		this._levels = this._matchHandler.getMatchData().getLevels();
    		this._levelIndex = this._matchHandler.getMatchData().getCurrentTurn().LevelIndex;    		
    		// An out-of-range LevelIndex leaves _level at its previous value instead of failing.
    		if(this._levelIndex >= 0 && this._levelIndex < this._levels.size()){
    			this._level = this._levels.get(this._levelIndex);
    		}    		
    	}
    	
    	// An explicit level parameter overrides the level taken from the current turn.
    	if(params[1] != null && params[1] instanceof MLevel){
    		this._level = (MLevel)params[1];
    	}
    	
    	if(params.length > 3){   			
    		if(params[3] != null && params[3] instanceof Boolean){
    			this._isShowFinalResult = (Boolean)params[3];  			
    			
			    if(this._isShowFinalResult){
			    	// The final-result view loads an empty MLevel(null, null) onto the board
			    	// instead of a puzzle.
			    	this._level = new MLevel(null, null);
			    }
    		}else{
    			this._isShowFinalResult = false;    			
    		}    
    	}    	     	    	
    	
    	if(this._isShowFinalResult){
    		this._topFrame.setSubTitleText("THANK YOU FOR PLAYING");
	    	this._topFrame.setCenterText("FINAL RESULT");
	    	this._bottomFrame.setCenterText("FINAL RESULT");
	    		
	    	this._backButton.setLocked(false);	    	
	    	
	    	this._board.setLevel(this._level, this);
	    }else{ 	
	    	// Reset button at bottom and puzzle info at top
	    	this._bottomFrame.setCenterText("CLEAR PUZZLE");	    	
	    	this._backButton.setLocked(false);
	    		    	
	    	// Hides the result panel and the retry and next buttons, and clears the end-of-game
	    	// flag, so back cancels the turn again.
	    	this._endOfGameHelper.resetEndOfGame();
    		
			// The index is zero-based; e.g. level index 2 of 5 levels shows "TURN 3/5".
			this._topFrame.setSubTitleText("TURN " + (this._levelIndex + 1) + "/" + this._levels.size());
			this.showTurnTouches(this._turnTouches);
		    	
		    this._board.setLevel(this._level, this);
	    }
    	
    	// Only FORWARD passes true to the grid's show; any other animation value passes false.
    	SceneAnimation animation = (SceneAnimation)params[0];
    	if(animation == SceneAnimation.FORWARD){
    		this._grid.show(.25f, true);    			
		}else{
			this._grid.show(.25f, false);
		}   
    	    	
	    this._board.show(.5f, false);    		    	    		
        
	    this._topFrame.setLocked(false);
	}
    
    @Override
	public void onBeforeHideScene() {
		// The board is hidden before the transition starts; the grid waits until onHideScene.
		super.onBeforeHideScene();
		
        GB2.logDebug("***BEFORE HIDE****");
        
		this._board.hide();
	}
    
	@Override
	public void onHideScene() {
		super.onHideScene();
		
		GB2.logDebug("***HIDE****");
		
		this._grid.hide();
	
    	// Resetting on hide leaves the panel and buttons hidden for the next show, and the top
    	// frame stays locked until onShowScene unlocks it.
    	this._endOfGameHelper.resetEndOfGame();
    	this._backButton.setDefault();
		this._topFrame.setLocked(true);
	}		
    
	@Override
	public void onScoreChanged(int scoreChange) {
		// Only displays the running score; _matchScore is not changed here, and during play it is
		// 0, so a change of 150 shows "SCORE 150".
		int score = _matchScore + scoreChange;
		
		showScore(score);
	}

	@Override
	public void onEndOfGame(boolean hasWon, int finalScore) {
		GB2.logDebug("TurnBasedGameScene.onEndOfGame(" + hasWon + ", " + finalScore + ")");
		
		// Stored before posting the Runnable so the helper's totals and a later next press use the
		// board's final score.
		this._matchScore = finalScore;
		
		TurnBasedGameScene2.this.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {			
				if(_isShowFinalResult){					
					_endOfGameHelper.showFinalResult();
				}else{
					// The last level is the one at size - 1; with 5 levels, index 4 gets the
					// last-level message.
					if(_levelIndex < _levels.size() - 1){				
						_endOfGameHelper.showIntermediateResult(false);				
					}else{
						_endOfGameHelper.showIntermediateResult(true);
					}
					
				}
				// Called after the content is set; the flag it raises changes what the back button
				// does.
				_endOfGameHelper.setEndOfGame();	
			}
		});
	}

	@Override
	public void onItemTouched(int col, int row) {       
		this._turnTouches++;    			
		
		showTurnTouches(this._turnTouches);
	}

	
	/*****************************************************************
	 * PRIVATE METHODS
	 ****************************************************************/	
	
	private void showTurnTouches(int touches){		
		this._topFrame.setCenterText("TOUCHES " + touches);
	}
	
	private void showScore(int score){		
		this._bottomFrame.setCenterText("SCORE " + score);
	}
	
	/**
	 * Builds the result panel from player snapshots, decides who leads, and switches the bottom
	 * buttons between play mode and end-of-game mode.
	 */
	private class EndOfGameHelper
	{
		private boolean _isEndOfGame;
    	
		private String _subtitle;		
		private PlayerInfo _current;
		private PlayerInfo _opponent;
		
		/**
		 * Both false means a full tie, or the two players have played different numbers of turns.
		 */
		private boolean _isLeaderCurrent;
		private boolean _isLeaderOpponent;
		
		public void showIntermediateResult(boolean isLastLevel){			
	    	// A copy with this turn added is shown; _currentPlayer itself changes only when next
	    	// is pressed.
	    	this._current = incrementTurnData(_currentPlayer);
	    	this._opponent = _opponentPlayer;
			updateSubtitle();	    	
			
	    	String message;
	    	
	    	if(isLastLevel){
	    		message = "Retry last turn\nor submit your final turn.";
	    	}else{
	    		 // Compares the owners of the current and next turn to tell the player whether
	    		 // they play again or hand over.
	    		 if(_matchHandler.getMatchData().getCurrentTurn().PlayerIndex == _matchHandler.getMatchData().getNextTurn().PlayerIndex){
	     			message = "Retry last turn\nor make your next turn.";
	     		}else{
	     			message = "Retry last turn\nor hand over to next player.";
	     		}
	    	}
    		
    		// Standings and the leader badge are shown only when both players have completed the
    		// same number of turns.
    		if(this._current.TotalTurns == this._opponent.TotalTurns){			
    			showContent("INTERMEDIATE RESULT", this._subtitle, message);
    			
    			if(this._isLeaderCurrent){
    				_endOfGameEntity.showLeader(true);
    			}else if(this._isLeaderOpponent){
    				_endOfGameEntity.showLeader(false);
    			}
    		}else if(isLastLevel){
    			showContent("LAST PUZZLE SOLVED", this._subtitle, message);	    			
    		}else{
    			showContent("PUZZLE SOLVED", this._subtitle, message);   
    		}
    		
    		getContext().getResourceManager().playSound(ResourceManager.SID_WIN);    		
		}
		
		public void showFinalResult(){
			this._current = _currentPlayer;
	    	this._opponent = _opponentPlayer;					
			updateSubtitle();			
			
			String message;
    		
    		if(this._isLeaderCurrent){
    			message = "Well done. You win.";
    		}else if(this._isLeaderOpponent){
    			message = "You have lost.\nBetter luck next time.";
    		}else{
    			message = "Tie. This was a close game.";
    		}
			
			showContent("FINAL RESULT", this._subtitle, message);
			
			if(this._isLeaderCurrent){
				_endOfGameEntity.showLeader(true);				
				getContext().getResourceManager().playSound(ResourceManager.SID_WIN);    				
			}else if(this._isLeaderOpponent){
				_endOfGameEntity.showLeader(false);				
				getContext().getResourceManager().playSound(ResourceManager.SID_LOOSE);
			}else{
				getContext().getResourceManager().playSound(ResourceManager.SID_WIN);  
			}
		}
		
		private void updateSubtitle(){
			// Fewer touches leads, and the higher score breaks a tie in touches; e.g. 12 against
			// 15 touches gives diff -3 and "You have 3 touches advantage."
			if(this._current.TotalTurns == this._opponent.TotalTurns){			
    			int diffTouches = this._current.TotalTouches - this._opponent.TotalTouches;
    			
    			if(diffTouches < 0){
    				this._isLeaderCurrent = true;    					
    				this._isLeaderOpponent = false;
    				
    				// The singular "touch" is used when the difference is exactly 1.
    				if(Math.abs(diffTouches) > 1)
    					this._subtitle = "You have " + (-diffTouches) + " touches advantage.";
    				else
    					this._subtitle = "You have " + (-diffTouches) + " touch advantage.";
    			}else if(diffTouches > 0){
    				this._isLeaderOpponent = true;
    				this._isLeaderCurrent = false;
    				
    				if(Math.abs(diffTouches) > 1)
    					this._subtitle = "You lie " +diffTouches + " touches back.";
    				else
    					this._subtitle = "You lie " +diffTouches + " touch back.";
    			}else{
    				if(this._current.TotalScore > this._opponent.TotalScore){
    					this._isLeaderCurrent = true;
    					this._isLeaderOpponent = false;
    					this._subtitle = "Tie Touches. Only the score differ.";    					
    				}else if(this._current.TotalScore < this._opponent.TotalScore){
    					this._isLeaderOpponent = true;
    					this._isLeaderCurrent = false;
    					this._subtitle = "Tie Touches. Only the score differ.";    					
    				}else{    					
    					this._isLeaderCurrent = false;   
    					this._isLeaderOpponent = false; 
    					this._subtitle = "Tie Touches. Not even the score differ";
    				}	    				
    			}
	    	}else{ 	     				
				// With unequal turn counts there is no comparison, so the subtitle shows this
				// turn's own touches and score and no one leads.
				this._subtitle =  "Touches: " + _turnTouches
						  + "  " + "Score: " + _matchScore;
		    	
				this._isLeaderCurrent = false;   
				this._isLeaderOpponent = false; 
			}
		}
		
		private void showContent(String title, String subtitle, String message){
			// Turn counts are shown as completed turns over the number of levels, e.g. "2/5".
			_endOfGameEntity.setContent(
	    			title,
					subtitle,
					_current.Name,
				    _current.TotalTurns + "/" + _levels.size(),
					String.valueOf(_current.TotalTouches),
					String.valueOf(_current.TotalScore),
					"TURNS",
					"TOTAL TOUCHES",
					"TOTAL SCORE",
					_opponent.Name,
					_opponent.TotalTurns + "/" + _levels.size(),
					String.valueOf(_opponent.TotalTouches),					
					String.valueOf(_opponent.TotalScore),
					message);
		}
		
		private PlayerInfo incrementTurnData(PlayerInfo playerInfo){
			// Works on a copy so the totals shown on the panel never add the turn twice into
			// _currentPlayer.
			PlayerInfo result = new PlayerInfo(playerInfo);
			
			result.TotalTurns++;
			result.TotalTouches += _turnTouches;
			result.TotalScore += _matchScore;
			
			return result;
		}
		
		void setEndOfGame()
		{
			GB2.logDebug("EndOfGameHelper.setEndOfGame()");
			
			this._isEndOfGame = true;
			
			// In final-result mode only back remains, to leave; otherwise back is hidden and retry
			// and next are offered.
			if(_isShowFinalResult){
				_nextButton.setVisible(false);
				_nextButton.setLocked(true);			
				_backButton.setVisible(true);
				_backButton.animate(250);
				_retryButton.setVisible(false);
			}else{		
				_backButton.setVisible(false);
				
				_retryButton.setVisible(true);				
				_nextButton.setVisible(true);
				_nextButton.setLocked(false);			
				
				_retryButton.animate(250);				
				_nextButton.animate(250);
			}
			
			_endOfGameEntity.setPosition(0, 800);
			// AndEngine's MoveYModifier takes seconds, then start and end y, so the panel slides
			// from y 800 to y 256 over one second and the modifier removes itself when done.
			MoveYModifier m = new MoveYModifier(1, 800, 256);
        	m.setRemoveWhenFinished(true);
        	_endOfGameEntity.registerEntityModifier(m);
        	_endOfGameEntity.setVisible(true);
		}
		
		/**
		 * Called both on every non-final show and on hide, so the next show starts with back
		 * visible and next locked.
		 */
		void resetEndOfGame() 
		{
			GB2.logDebug("EndOfGameHelper.resetEndOfGame()");
			
			_backButton.setVisible(true);			
			_endOfGameEntity.setVisible(false);	
			_retryButton.setVisible(false);
			_nextButton.setVisible(false);
			_nextButton.setLocked(true);
			// Stops the animations started by setEndOfGame so the buttons are idle when they
			// appear again.
			_retryButton.stopAnimation(0);
			_nextButton.stopAnimation(0);			
			
			this._isEndOfGame = false;	
		}
	}
	
	/**
	 * Snapshot of one player's name and totals; the scene reads and updates it instead of the
	 * match data directly.
	 */
	private class PlayerInfo {
		public int Index;
		public String Name;
		public int TotalTurns;
		public int TotalTouches;
		public int TotalScore;		
		
		public PlayerInfo(PlayerData playerData, int index)
		{
			// A missing PlayerData gives a player named "Opponent" with all totals zero, keeping
			// the given slot index.
			if(playerData != null){	
				this.Index = index;
				this.Name = playerData.Name;	
				// Turns completed are stored in PlayerData.Index, the field the next handler
				// increments.
				this.TotalTurns = playerData.Index;	
				this.TotalTouches = playerData.Touches;				
				this.TotalScore = playerData.Score;
			}else{		
				this.Index = index;
				this.Name = "Opponent";	
				this.TotalTurns = 0;	
				this.TotalTouches = 0;				
				this.TotalScore = 0;
			}
		}		
		
		/**
		 * Field-by-field copy, used so the helper can add a turn without touching the original.
		 */
		public PlayerInfo(PlayerInfo playerInfo)
		{
			this.Index = playerInfo.Index;
			this.Name = playerInfo.Name;	
			this.TotalTurns = playerInfo.TotalTurns;	
			this.TotalTouches = playerInfo.TotalTouches;				
			this.TotalScore = playerInfo.TotalScore;
		}
	}	
}
