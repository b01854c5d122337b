/*
 * Builds the Google Play Games menu screen: five icon buttons for leaderboards, achievements, a
 * new turn-based match, the match inbox and sign-in/out, plus a back button to the main scene.
 * Each icon button click locks every button, then either launches the matching Play Games activity
 * or, when not signed in, stores the wanted screen in _afterSignInAction and starts sign-in. The
 * listener that onShowScene installs and onHideScene removes receives the sign-in outcome. It
 * refreshes the sign-in label, player name and match indicator, then opens the stored screen.
 * onLoadScene must run before the show and hide callbacks, since they use the buttons it creates.
 */
package de.dorvedor.gb2.ui.scene;

import android.content.Intent;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.example.games.basegameutils.GameHelper;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.FrameButton;
import de.dorvedor.gb2.ui.GridEntity;
import de.dorvedor.gb2.ui.IconMenuButton;
import de.dorvedor.gb2.ui.MenuBottomFrame;
import de.dorvedor.gb2.ui.MenuTopFrame;
import de.dorvedor.gb2.ui.ResourceManager;
import de.dorvedor.gb2.ui.SceneManager;

import org.anddev.andengine.entity.scene.background.ColorBackground;

public class GameServiceScene extends BaseScene {
	
	/**
	 * Screen to open once a sign-in started from a click succeeds; NONE opens nothing.
	 */
	private enum AfterSignInAction {
		NONE,
		LEADERBOARD,
		ACHIEVEMENT,
		NEW_MATCH,
		CHECK_GAMES;
	}

	
	private MenuTopFrame _topFrame;
	private MenuBottomFrame _bottomFrame;
	private GridEntity _grid;
	private IconMenuButton _leaderboardsButton;
	private IconMenuButton _achievementsButton;
	private IconMenuButton _startMatchButton;
	private IconMenuButton _checkGames;
	private IconMenuButton _signInOutButton;
	private FrameButton _backButton;
	/**
	 * Set by each click handler and by onShowScene, and read and reset to NONE only in
	 * _listener.onSignInSucceeded.
	 */
	private AfterSignInAction _afterSignInAction;

	
	public GameServiceScene(SceneManager manager) {
		super(manager, SceneManager.SceneId.GAME_SERVICE);
	}
	
	@Override
	public void onLoadScene() {
		super.onLoadScene();
		setBackground(new ColorBackground(GB2.COLOR_BACK_R, GB2.COLOR_BACK_G, GB2.COLOR_BACK_B));
		// setState(true) marks the button pressed before switching to MAIN with a backward
		// animation; onHideScene restores it with setDefault.
		_backButton = new FrameButton(getContext(), ResourceManager.TID_BUTTON_BACK, false) {
			@Override
			protected void onClicked() {
				setState(true);
				GameServiceScene.this.getContext().getSceneManager().showScene(SceneManager.SceneId.MAIN, BaseScene.SceneState.SCENE_LOADED, SceneManager.SceneAnimation.BACKWARD);
			}
		};
		_topFrame = new MenuTopFrame(getContext());
		_topFrame.setHelpPage(HelpScene.HelpPage.PLAYGAMES);
		_topFrame.registerTouchAreas(this);
		_grid = new GridEntity(getContext());
		_bottomFrame = new MenuBottomFrame(getContext(), _backButton, null);
		_bottomFrame.registerTouchAreas(this);
		_leaderboardsButton = new IconMenuButton(getContext(), ResourceManager.TID_GAME_SERVICE_LEADERBOARDS, "LEADERBOARDS", 15, 0) {
			@Override
			protected void onIsClicked() {
				// All five icon buttons and the back button are locked while the click is handled.
				// The finally block unlocks them even when starting sign-in or the activity
				// throws, and the other handlers repeat this pattern.
				_leaderboardsButton.lock();
				_achievementsButton.lock();
				_startMatchButton.lock();
				_checkGames.lock();
				_signInOutButton.lock();
				_backButton.setLocked(true);
				GameHelper gameHelper = GameServiceScene.this.getContext().getGoogleGameHelper();
				try {
					// Cleared first so an action left from an earlier attempt can't fire. It is
					// set only when sign-in is needed, and onSignInSucceeded then opens the
					// leaderboards.
					_afterSignInAction = AfterSignInAction.NONE;
					if (!gameHelper.isSignedIn()) {
						_afterSignInAction = AfterSignInAction.LEADERBOARD;
						gameHelper.beginUserInitiatedSignIn();
					} else {
						// Launched directly when already signed in, with request code 0, the same
						// code achievements use, so their results can't be told apart by code.
						GameServiceScene.this.getContext().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), 0);
					}
				} catch (Exception e) {
					GB2.logError("error showing leaderboards", e);
				} finally {
					_leaderboardsButton.unlock();
					_achievementsButton.unlock();
					_startMatchButton.unlock();
					_checkGames.unlock();
					_signInOutButton.unlock();
					_backButton.setLocked(false);
				}
			}
		};
		_achievementsButton = new IconMenuButton(getContext(), ResourceManager.TID_GAME_SERVICE_ACHIEVEMENTS, "ACHIEVEMENTS", 15, 1) {
			@Override
			protected void onIsClicked() {
				_leaderboardsButton.lock();
				_achievementsButton.lock();
				_startMatchButton.lock();
				_checkGames.lock();
				_signInOutButton.lock();
				_backButton.setLocked(true);
				GameHelper gameHelper = GameServiceScene.this.getContext().getGoogleGameHelper();
				try {
					_afterSignInAction = AfterSignInAction.NONE;
					if (!gameHelper.isSignedIn()) {
						_afterSignInAction = AfterSignInAction.ACHIEVEMENT;
						gameHelper.beginUserInitiatedSignIn();
					} else {
						GameServiceScene.this.getContext().startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 0);
					}
				} catch (Exception e) {
					GB2.logError("error showing achievements", e);
				} finally {
					_leaderboardsButton.unlock();
					_achievementsButton.unlock();
					_startMatchButton.unlock();
					_checkGames.unlock();
					_signInOutButton.unlock();
					_backButton.setLocked(false);
				}
			}
		};
		_startMatchButton = new IconMenuButton(getContext(), ResourceManager.TID_GAME_SERVICE_MATCH, "NEW MATCH", 15, 2) {
			@Override
			protected void onIsClicked() {
				_leaderboardsButton.lock();
				_achievementsButton.lock();
				_startMatchButton.lock();
				_checkGames.lock();
				_signInOutButton.lock();
				_backButton.setLocked(true);
				GameHelper gameHelper = GameServiceScene.this.getContext().getGoogleGameHelper();
				try {
					_afterSignInAction = AfterSignInAction.NONE;
					if (!gameHelper.isSignedIn()) {
						_afterSignInAction =  AfterSignInAction.NEW_MATCH;
						gameHelper.beginUserInitiatedSignIn();
					} else {
						// Asks for exactly one opponent (minimum 1, maximum 1) and allows
						// automatch through the true flag; the result comes back under
						// GB2.RC_SELECT_PLAYERS.
						Intent intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(gameHelper.getApiClient(), 1, 1, true);
						GameServiceScene.this.getContext().startActivityForResult(intent, GB2.RC_SELECT_PLAYERS);
					}
				} catch (Exception e) {
					GB2.logError("error start match", e);
				} finally {
					_leaderboardsButton.unlock();
					_achievementsButton.unlock();
					_startMatchButton.unlock();
					_checkGames.unlock();
					_signInOutButton.unlock();
					_backButton.setLocked(false);
				}
			}
		};
		_checkGames = new IconMenuButton(getContext(), ResourceManager.TID_GAME_SERVICE_MATCH, "CHECK GAMES", 15, 3) {
			@Override
			protected void onIsClicked() {
				_leaderboardsButton.lock();
				_achievementsButton.lock();
				_startMatchButton.lock();
				_checkGames.lock();
				_signInOutButton.lock();
				_backButton.setLocked(true);
				GameHelper gameHelper = GameServiceScene.this.getContext().getGoogleGameHelper();
				try {
					_afterSignInAction = AfterSignInAction.NONE;
					if (!gameHelper.isSignedIn()) {
						_afterSignInAction = AfterSignInAction.CHECK_GAMES;
						gameHelper.beginUserInitiatedSignIn();
					} else {
						// Opens the turn-based match inbox; its result returns with
						// GB2.RC_LOOK_AT_MATCHES.
						Intent intent = Games.TurnBasedMultiplayer.getInboxIntent(gameHelper.getApiClient());
						GameServiceScene.this.getContext().startActivityForResult(intent, GB2.RC_LOOK_AT_MATCHES);
					}
				} catch (Exception e) {
					GB2.logError("error check invitaions", e);
				} finally {
					_leaderboardsButton.unlock();
					_achievementsButton.unlock();
					_startMatchButton.unlock();
					_checkGames.unlock();
					_signInOutButton.unlock();
					_backButton.setLocked(false);
				}
			}
		};
		_signInOutButton = new IconMenuButton(getContext(), ResourceManager.TID_GAME_SERVICE_SIGN_IN, "SIGN IN", 15, 4) {
			@Override
			protected void onIsClicked() {
				_leaderboardsButton.lock();
				_achievementsButton.lock();
				_startMatchButton.lock();
				_checkGames.lock();
				_signInOutButton.lock();
				_backButton.setLocked(true);
				GameHelper gameHelper = GameServiceScene.this.getContext().getGoogleGameHelper();
				try {
					// No follow-up screen is stored, so a successful sign-in from this button only
					// refreshes the labels through the listener.
					_afterSignInAction = AfterSignInAction.NONE;
					if (!gameHelper.isSignedIn()) {
						gameHelper.beginUserInitiatedSignIn();
					} else {
						// After sign-out the label, subtitle and indicator are refreshed here.
						// Passing null clears the name to an empty string and stops the CHECK
						// GAMES animation.
						gameHelper.signOut();
						updateSignInOutButtonText(gameHelper);
						updateCurrentPlayerName(null);
						updateCheckGames(null);
					}
				} catch (Exception e) {
					GB2.logError("error user sign in/out", e);
				} finally {
					_leaderboardsButton.unlock();
					_achievementsButton.unlock();
					_startMatchButton.unlock();
					_checkGames.unlock();
					_signInOutButton.unlock();
					_backButton.setLocked(false);
				}
			}
		};
		
		// Top frame at y 0, grid at 160 and bottom frame at 620; the icon buttons get no position
		// here.
		_topFrame.setPosition(0, 0);
		_grid.setPosition(0, 160);
		_bottomFrame.setPosition(0, 620);
		
		attachChild(_topFrame);
		attachChild(_bottomFrame);
		attachChild(_grid);
		attachChild(_leaderboardsButton);
		attachChild(_achievementsButton);
		attachChild(_startMatchButton);
		attachChild(_checkGames);
		attachChild(_signInOutButton);
		
		// Only the icon buttons are registered here; the two frames registered their own touch
		// areas above.
		registerTouchArea(_leaderboardsButton);
		registerTouchArea(_achievementsButton);
		registerTouchArea(_startMatchButton);
		registerTouchArea(_checkGames);
		registerTouchArea(_signInOutButton);
	}
	
	@Override
	public void onShowScene(Object... arguments) {
		super.onShowScene(arguments);
		// Refreshes the label and player name from the current sign-in state and clears any
		// pending action. It then installs the listener so later sign-in results update this
		// scene.
		updateSignInOutButtonText(getContext().getGoogleGameHelper());
		updateCurrentPlayerName(getContext().getGoogleGameHelper());
		_afterSignInAction = AfterSignInAction.NONE;
		getContext().setGoogleGameHelperListener(_listener);
		// Queries pending matches asynchronously; the indicator changes only when the callback
		// runs.
		updateCheckGames(getContext().getGoogleGameHelper());
		
		// The first argument must be a SceneAnimation. Showing with no arguments throws
		// ArrayIndexOutOfBoundsException, and an argument of another type throws
		// ClassCastException.
		SceneManager.SceneAnimation sa = (SceneManager.SceneAnimation) arguments[0];
		_bottomFrame.setCenterText("GOOGLE PLAY GAMES");
		_backButton.setLocked(false);
		// Both branches show the buttons the same way; only the grid's second flag differs, true
		// for FORWARD.
		if (sa == SceneManager.SceneAnimation.FORWARD) {
			_grid.show(0.25f, true);
			_leaderboardsButton.show(1.0f);
			_achievementsButton.show(1.0f);
			_startMatchButton.show(1.0f);
			_checkGames.show(1.0f);
			_signInOutButton.show(1.0f);
		} else {
			_grid.show(0.25f, false);
			_leaderboardsButton.show(1.0f);
			_achievementsButton.show(1.0f);
			_startMatchButton.show(1.0f);
			_checkGames.show(1.0f);
			_signInOutButton.show(1.0f);
		}
		_topFrame.setLocked(false);
	}
	
	/**
	 * Makes the CHECK GAMES text animate when the signed-in player has invitations or matches
	 * waiting on their turn. Null stops the animation, while a helper that is not signed in leaves
	 * the animation as it was.
	 */
	private void updateCheckGames(final GameHelper gameHelper) {
		if (gameHelper == null) {
			_checkGames.animateText(false);
		} else if (gameHelper.isSignedIn()) {
			// matches with the turn statuses invited and my turn
			Games.TurnBasedMultiplayer.loadMatchesByStatus(gameHelper.getApiClient(), new int[] {TurnBasedMatch.MATCH_TURN_STATUS_INVITED, TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN}).setResultCallback(
				new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
					@Override
					public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
						// Any non-OK status or a null response leaves hasData false, so the
						// animation stops. Example: 0 invitations and 2 my-turn matches set it to
						// true.
						boolean hasData = false;
						if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							LoadMatchesResponse response = result.getMatches();
							if (response != null) {
								InvitationBuffer ib = response.getInvitations();
								TurnBasedMatchBuffer tb = response.getMyTurnMatches();
								if (ib != null && ib.getCount() > 0) {
									hasData = true;
								}
								if (tb != null && tb.getCount() > 0) {
									hasData = true;
								}
								// Releases the response's buffers after counting, so the counts
								// must be read before this call.
								response.release();
							}
						}
						_checkGames.animateText(hasData);
					}
				}
			);
		}
	}
	
	@Override
	public void onHideScene() {
		super.onHideScene();
		_leaderboardsButton.hide();
		_achievementsButton.hide();
		_startMatchButton.hide();
		_checkGames.hide();
		_signInOutButton.hide();
		_grid.hide();
		_backButton.setDefault();
		_topFrame.setLocked(true);
		_checkGames.animateText(false);
		getContext().setGoogleGameHelperListener(null);
	}
	
	private void updateSignInOutButtonText(GameHelper gameHelper) {
		// Needs a non-null helper, unlike updateCurrentPlayerName and updateCheckGames, which
		// accept null.
		if (gameHelper.isSignedIn()) {
			_signInOutButton.setText("Sign out");
		} else {
			_signInOutButton.setText("Sign in");
		}
	}
	
	private void updateCurrentPlayerName(GameHelper gameHelper) {
		// A null or signed-out helper, or no current player, leaves the subtitle empty.
		String name = "";
		if (gameHelper != null && gameHelper.isSignedIn()) {
			Player player = Games.Players.getCurrentPlayer(gameHelper.getApiClient());
			if (player != null) {
				name = player.getDisplayName();
			}
		}
		_topFrame.setSubTitleText(name);
	}

	
	/**
	 * Installed by onShowScene and removed by onHideScene; both callbacks refresh the label,
	 * subtitle and indicator.
	 */
	private GameHelper.GameHelperListener _listener = new GameHelper.GameHelperListener() {
		@Override
		public void onSignInSucceeded() {
			GameHelper gameHelper = getContext().getGoogleGameHelper();
			updateSignInOutButtonText(gameHelper);
			updateCurrentPlayerName(gameHelper);
			updateCheckGames(gameHelper);
			Intent intent;
			// Opens the screen the user originally clicked, using the same intents and request
			// codes as the click handlers, once: a later reconnect opens nothing.
			switch (_afterSignInAction) {
			case LEADERBOARD:
				getContext().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), 0);
				break;
			case ACHIEVEMENT:
				getContext().startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 0);
				break;
			case NEW_MATCH:
				intent = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(gameHelper.getApiClient(), 1, 1, true);
				getContext().startActivityForResult(intent, GB2.RC_SELECT_PLAYERS);
				break;
			case CHECK_GAMES:
				intent = Games.TurnBasedMultiplayer.getInboxIntent(gameHelper.getApiClient());
				getContext().startActivityForResult(intent, GB2.RC_LOOK_AT_MATCHES);
				break;
			case NONE:
				break;
			}
			_afterSignInAction = AfterSignInAction.NONE;
		}
		@Override
		public void onSignInFailed() {
			// On failure the pending action is kept, so the next success opens it unless a click
			// or onShowScene clears it first.
			GameHelper gameHelper = getContext().getGoogleGameHelper();
			updateSignInOutButtonText(gameHelper);
			updateCurrentPlayerName(null);
			updateCheckGames(null);
		}
	};
	
}
