/*
 * Drives a match on the Google Play Games turn-based multiplayer API and connects it to the game
 * scene. onActivityResult handles the match inbox and the invite dialog. A new match goes through
 * createMatch, processInitResult and startMatch, or through updateMatch when the match already has
 * data. updateMatch decodes the match payload into _matchData and opens the TURN_BASED_GAME scene
 * with this handler. The scene later calls onEndTurnUpdateMatch or onEndMatchUpdateMatch, which
 * upload the serialized data; every reply is routed back through processUpdateResult. The fields
 * _match and _matchData are shared across these callbacks, and the progress spinner is shown while
 * each asynchronous call is pending.
 */
package de.dorvedor.gb2.ggs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.example.games.basegameutils.GameHelper;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.R;
import de.dorvedor.gb2.model2.MLevel;
import de.dorvedor.gb2.ui.BaseScene;
import de.dorvedor.gb2.ui.SceneManager;

import java.util.ArrayList;
import java.util.List;

public class GB2MatchHandler  {

	private GameActivity _context;
	public GB2MatchHandler(GameActivity context) {
		GB2.logDebug("create GB2MatchHandler()");
		_context = context;
	}

	private GB2MatchData _matchData;
	public GB2MatchData getMatchData() {
		GB2.logDebug("getMatchData()");
		return _matchData;
	}

	/**
	 * Only the two request codes checked here are handled; any other request is ignored without
	 * action.
	 */
	public void onActivityResult(int request, int response, Intent data) {
		if (request == GB2.RC_LOOK_AT_MATCHES) {
			// returning from the 'Select match' dialog

			GB2.logInfo("Returning from 'Select match' dialog");

			if (response != Activity.RESULT_OK) {
				// user canceled
				GB2.logInfo("User cancel");
				return;
			}

			// The selected match arrives as a parcelable extra. If it is missing, the dialog
			// result has no effect.
			TurnBasedMatch match = data.getParcelableExtra("turn_based_match");

			if (match != null) {
				GB2.logInfo("update match " + match);
				updateMatch(match);
			}

			return;
		} else if (request == GB2.RC_SELECT_PLAYERS) {
			// returning from the 'Select players to Invite' dialog

			GB2.logInfo("Returning from 'Select players to Invite' dialog");

			if (response != Activity.RESULT_OK) {
				// user canceled
				GB2.logInfo("User cancel");
				return;
			}

			// get the invitee list
			ArrayList<String> invitees = data
					.getStringArrayListExtra("players");

			// get auto-match criteria
			Bundle autoMatchCriteria = null;
			int minAutoMatchPlayers = data.getIntExtra(
					"min_automatch_players", 0);
			int maxAutoMatchPlayers = data.getIntExtra(
					"max_automatch_players", 0);

			// Auto-match criteria are built only when the dialog asks for at least one
			// auto-matched opponent; otherwise only the invited players take part. The exclusive
			// bit mask of 0 puts no role restriction on auto-matching.
			if (minAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
						minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			} else {
				autoMatchCriteria = null;
			}

			TurnBasedMatchConfig tbmc = TurnBasedMatchConfig.builder()
					.addInvitedPlayers(invitees)
					.setAutoMatchCriteria(autoMatchCriteria).build();

			// kick the match off
			GB2.logInfo("start the match");
			Games.TurnBasedMultiplayer
					.createMatch(
							_context.getGoogleGameHelper().getApiClient(), tbmc)
					.setResultCallback(
							new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {

								@Override
								public void onResult(
										TurnBasedMultiplayer.InitiateMatchResult result) {
									processInitResult(result);
								}
							});

			// The spinner is dismissed in processInitResult when the asynchronous createMatch
			// replies.
			showSpinner();
		}
	}

	private void showSpinner() {
		GB2.logDebug("showSpinner");
		_context.findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
	}

	private void dismissSpinner() {
		GB2.logDebug("dismissSpinner");
		_context.findViewById(R.id.progressLayout).setVisibility(View.GONE);
	}

	/**
	 * Runs when a match is created or joined. A match that already carries data is resumed through
	 * updateMatch; a match without data is new, so startMatch creates the first payload for it.
	 */
	private void processInitResult(TurnBasedMultiplayer.InitiateMatchResult result) {
		GB2.logDebug("processInitResult");
		TurnBasedMatch match = result.getMatch();
		dismissSpinner();
		if (checkStatusCode(match, result.getStatus().getStatusCode())) {
			if (match.getData() != null) {
				// This is a game that has already started, so I'll just start
				// the
				// UI
				GB2.logDebug("processInitResult->game has already started");
				updateMatch(match);
			} else {
				GB2.logDebug("processInitResult->call startMatch");
				startMatch(match);
			}
		}
	}

	/**
	 * Returns true only for STATUS_OK and STATUS_NETWORK_ERROR_OPERATION_DEFERRED. Every other
	 * code, including ones not listed, is logged and stops the caller from going on.
	 */
	private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {
		boolean result = true;
		switch (statusCode) {
		case GamesStatusCodes.STATUS_OK:
			GB2.logDebug("checkStatusCode->STATUS_OK");
			break;
		case GamesStatusCodes.STATUS_MATCH_ERROR_ALREADY_REMATCHED:
			GB2.logDebug("checkStatusCode->STATUS_MATCH_ERROR_ALREADY_REMATCHED");
			result = false;
			break;
		case GamesStatusCodes.STATUS_MATCH_ERROR_INACTIVE_MATCH:
			GB2.logDebug("checkStatusCode->STATUS_MATCH_ERROR_INACTIVE_MATCH");
			result = false;
			break;
		case GamesStatusCodes.STATUS_MATCH_ERROR_LOCALLY_MODIFIED:
			GB2.logDebug("checkStatusCode->STATUS_MATCH_ERROR_LOCALLY_MODIFIED");
			result = false;
			break;
		case GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER:
			GB2.logDebug("checkStatusCode->STATUS_MULTIPLAYER_ERROR_NOT_TRUSTED_TESTER");
			result = false;
			break;
		case GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED:
			GB2.logDebug("checkStatusCode->STATUS_CLIENT_RECONNECT_REQUIRED");
			result = false;
			break;
		case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED:
			GB2.logDebug("checkStatusCode->STATUS_NETWORK_ERROR_OPERATION_FAILED");
			result = false;
			break;

		case GamesStatusCodes.STATUS_INTERNAL_ERROR:
			GB2.logDebug("checkStatusCode->STATUS_INTERNAL_ERROR");
			result = false;
			break;

		case GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED:
			GB2.logDebug("checkStatusCode->STATUS_NETWORK_ERROR_OPERATION_DEFERRED");
			// This is OK; the action is stored by Google Play Services and
			// will
			// be dealt with later.
			break;
		default:
			GB2.logDebug("checkStatusCode->UNEXPECTED " + statusCode);
			result = false;
		}
		return result;
	}

	/**
	 * Builds fresh match data from 10 arcade levels and uploads it before anyone has played. The
	 * takeTurn call names the local participant as the next to move, so the reply still reports
	 * the local player's turn and processUpdateResult continues into updateMatch.
	 */
	private void startMatch(TurnBasedMatch match) {
		GB2.logDebug("startMatch " + match);
		String myParticipantId = null;
		GameHelper gameHelper = _context.getGoogleGameHelper();
		List<MLevel> levels = _context.getModel().getLevelPackStorage()
				.getArcardeLevels(10);
		_matchData = new GB2MatchData(levels);
		_match = match;
		GB2.logDebug("startMatch data" + _matchData);
		String playerId = Games.Players.getCurrentPlayerId(gameHelper
				.getApiClient());
		myParticipantId = _match.getParticipantId(playerId);

		GB2.logDebug("startMatch player id" + playerId);
		GB2.logDebug("startMatch myParticipantId" + myParticipantId);

		showSpinner();

		// Take turn
		GB2.logDebug("startMatch->take turn");
		// toByteArray runs before takeTurn is called, so the payload reflects _matchData as it is
		// at this moment.
		Games.TurnBasedMultiplayer.takeTurn(gameHelper.getApiClient(),
				match.getMatchId(), GB2MatchData.toByteArray(_matchData), myParticipantId)
				.setResultCallback(
						new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {

							@Override
							public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
								processUpdateResult(result);
							}
						});
	}

	/**
	 * Common reply handler for takeTurn and finishMatch. The spinner is dismissed first, so it is
	 * hidden even when the status check fails. The rematch check only logs.
	 */
	private void processUpdateResult(TurnBasedMultiplayer.UpdateMatchResult result) {
		GB2.logDebug("processUpdateResult " + result);
		TurnBasedMatch match = result.getMatch();
		dismissSpinner();
		if (!checkStatusCode(match, result.getStatus().getStatusCode())) {
			return;
		}

		if (match.canRematch()) {
			GB2.logInfo("processUpdateResult->askForRematch");
		}

		// Only a reply that leaves the local player to move reopens the game. After a turn is
		// handed to the opponent, nothing more happens here.
		_isDoingTurn = (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);
		GB2.logDebug("processUpdateResult _isDoingTurn" + _isDoingTurn);
		// Reacts to own events
		if (_isDoingTurn) {
			updateMatch(match);
		}
		return;
	}

	// This is the main function that gets called when players choose a match
	// from the inbox, or else create a match and want to start it.
	private void updateMatch(TurnBasedMatch match) {
		GB2.logDebug("updateMatch" + match);
		_match = match;

		// status decides first whether the match can be played at all; turnStatus is then used by
		// the second switch.
		int status = match.getStatus();
		int turnStatus = match.getTurnStatus();

		switch (status) {
		case TurnBasedMatch.MATCH_STATUS_CANCELED:
			GB2.logDebug("updateMatch->Canceled! This game was canceled!");
			dismissSpinner();
			return;
		case TurnBasedMatch.MATCH_STATUS_EXPIRED:
			GB2.logDebug("updateMatch->Expired! his game is expired.  So sad!");
			dismissSpinner();
			return;
		case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING:
			GB2.logDebug("updateMatch->Waiting for auto-match...  We're still waiting for an automatch partner.");
			dismissSpinner();
			return;
		// In a completed match that the local player has not yet finished, the last payload is
		// decoded and flagged for the final result. The scene then opens in result mode, and
		// onEndMatchUpdateMatch only confirms the finish. A match finished on both sides falls
		// through to the turn switch.
		case TurnBasedMatch.MATCH_STATUS_COMPLETE:
			if (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE) {
				GB2.logDebug("updateMatch->Complete! This game is over; someone finished it, and so did you!  There is nothing to be done.");
			} else {
				GB2.logDebug("updateMatch-> Complete! This game is over; someone finished it!  You can only finish it now.");
				_matchData = GB2MatchData.fromByteArray(_match.getData());
				_matchData.setCurrentPlayer(Games.Players.getCurrentPlayer(_context.getGoogleGameHelper()
						.getApiClient()), getCurrentParticipantId());
				_matchData.setShowFinalResult();
				setGameplayUI();
				return;
			}
			break;
		}

		// With no payload yet, the local player gets new data from 10 arcade levels. Otherwise the
		// opponent's payload is decoded, and the local player is registered in the slot of the
		// current step.
		switch (turnStatus) {
		case TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN:
			GB2.logDebug("updateMatch->MATCH_TURN_STATUS_MY_TURN");
			if (_match.getData() == null) {
				List<MLevel> levels = _context.getModel().getLevelPackStorage()
						.getArcardeLevels(10);
				_matchData = new GB2MatchData(levels);
			} else {
				_matchData = GB2MatchData.fromByteArray(_match.getData());
			}
			_matchData.setCurrentPlayer(Games.Players.getCurrentPlayer(_context.getGoogleGameHelper()
					.getApiClient()), getCurrentParticipantId());
			setGameplayUI();
			return;
		case TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN:
			GB2.logDebug("updateMatch-> Alas... It's not your turn.");
			break;
		case TurnBasedMatch.MATCH_TURN_STATUS_INVITED:
			GB2.logDebug("updateMatch-> Good inititative! Still waiting for invitations.\n\nBe patient!");
			break;
		}

		// Reached for the opponent's turn, for pending invitations, and for any other turn status;
		// no match data is kept while the local player cannot move.
		_matchData = null;
		dismissSpinner();
	}

	/**
	 * The final-result case passes an extra true argument to showScene. In both cases this handler
	 * is given to the scene, so the scene can call back the onEnd methods.
	 */
	private void setGameplayUI() {
		GB2.logDebug("setGameplayUI");
		dismissSpinner();
		if(_matchData.isShowFinalResult()) {
			_context.getSceneManager().showScene(
					SceneManager.SceneId.TURN_BASED_GAME, BaseScene.SceneState.SCENE_LOADED,
					SceneManager.SceneAnimation.FORWARD, null, this,true);
		} else {
			_context.getSceneManager().showScene(
					SceneManager.SceneId.TURN_BASED_GAME, BaseScene.SceneState.SCENE_LOADED,
					SceneManager.SceneAnimation.FORWARD, null, this);
		}
	}

	private boolean _isDoingTurn;

	private TurnBasedMatch _match;

	/**
	 * Hands the turn to the next participant together with the current _matchData; the scene is
	 * expected to have already updated the turn index and the tallies.
	 */
	public void onEndTurnUpdateMatch() {
		GB2.logDebug("onEndTurnUpdateMatch");
		showSpinner();
		String nextParticipantId = getNextParticipantId();
		Games.TurnBasedMultiplayer.takeTurn(
				_context.getGoogleGameHelper().getApiClient(), _match.getMatchId(),
				GB2MatchData.toByteArray(_matchData), nextParticipantId)
				.setResultCallback(
						new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {

							@Override
							public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
								processUpdateResult(result);
							}
						});
		// Clearing is possible here because the payload was already serialized above; a reply that
		// returns the turn to the local player rebuilds _matchData from the match.
		_matchData = null;
	}
	
	/**
	 * Example with participants [A, B]: if the local participant is A, the loop yields index 1 and
	 * B is returned. If it is B, the index is 2, which is not below the size, so the auto-match
	 * slots decide between wrapping to A and returning null.
	 */
	private String getNextParticipantId() {
		GB2.logDebug("getNextParticipantId");
		// get participants and my ID:
		String playerId = Games.Players.getCurrentPlayerId(_context.getGoogleGameHelper()
				.getApiClient());
		String myParticipantId = _match.getParticipantId(playerId);
		ArrayList<String> participantIds = _match.getParticipantIds();
		// determine who the next participant is
		int desiredIndex = -1;
		for (int i = 0; i < participantIds.size(); i++) {
			if (participantIds.get(i).equals(myParticipantId)) {
				desiredIndex = i + 1;
			}
		}
		if (desiredIndex < participantIds.size()) {
			return participantIds.get(desiredIndex);
		}
		if (_match.getAvailableAutoMatchSlots() <= 0) {
			// You've run out of automatch slots, so we start over.
			return participantIds.get(0);
		} else {
			// You have not yet fully automatched, so null will find a new
			// person.
			return null;
		}
	}
	
	/**
	 * Requires _match to be set, which updateMatch does before any scene opens.
	 */
	public String getCurrentParticipantId() {
		String playerId = Games.Players.getCurrentPlayerId(_context.getGoogleGameHelper()
				.getApiClient());
		return _match.getParticipantId(playerId);
	}
	
	/**
	 * Only logs; no call is made to the service and _matchData is left unchanged.
	 */
	public void onCancelTurnUpdateMatch() {
		GB2.logDebug("onCancelTurnUpdateMatch");
	}

	/**
	 * In final-result mode the other player has already sent the results, so finishMatch is called
	 * without data or results to confirm the finish. Otherwise this player submits the outcome.
	 */
	public void onEndMatchUpdateMatch() {
		GB2.logDebug("onEndMatchUpdateMatch");
		if (getMatchData().isShowFinalResult()) {
			
			GB2.logDebug("send finishMatch from player 2");
			showSpinner();
			// If I have already taken the last turn
			// Send finnishMatch to end the Match
			Games.TurnBasedMultiplayer.finishMatch(
					_context.getGoogleGameHelper().getApiClient(), _match.getMatchId())
					.setResultCallback(
							new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
								@Override
								public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
									GB2.logDebug("finishMatch form player 2 ->processUpdateResult");
									processUpdateResult(result);
								}
							});
		} else {
			// Both player slots must be filled at this point. Example: touches 12 against 15 gives
			// slot 0 a WIN with placing 1 and slot 1 a LOSS with placing 2. Equal touches and
			// equal scores give both players a TIE with placing 1.
			List<ParticipantResult> prl = new ArrayList<>();
			GB2MatchData.PlayerData[] player = getMatchData().getPlayer();

			// Fewer touches wins; on equal touches the higher score wins
			if (player[0].Touches < player[1].Touches) {
				prl.add(new ParticipantResult(player[0].Id,
						ParticipantResult.MATCH_RESULT_WIN,
						1));
				prl.add(new ParticipantResult(player[1].Id,
						ParticipantResult.MATCH_RESULT_LOSS,
						2));
			} else if (player[0].Touches > player[1].Touches) {
				prl.add(new ParticipantResult(player[0].Id,
						ParticipantResult.MATCH_RESULT_LOSS,
						2));
				prl.add(new ParticipantResult(player[1].Id,
						ParticipantResult.MATCH_RESULT_WIN,
						1));
			} else if (player[0].Score > player[1].Score) {
				prl.add(new ParticipantResult(player[0].Id,
						ParticipantResult.MATCH_RESULT_WIN,
						1));
				prl.add(new ParticipantResult(player[1].Id,
						ParticipantResult.MATCH_RESULT_LOSS,
						2));
			} else if (player[0].Score < player[1].Score) {
				prl.add(new ParticipantResult(player[0].Id,
						ParticipantResult.MATCH_RESULT_LOSS,
						2));
				prl.add(new ParticipantResult(player[1].Id,
						ParticipantResult.MATCH_RESULT_WIN,
						1));
			} else {
				prl.add(new ParticipantResult(player[0].Id,
						ParticipantResult.MATCH_RESULT_TIE,
						1));
				prl.add(new ParticipantResult(player[1].Id,
						ParticipantResult.MATCH_RESULT_TIE,
						1));
			}
			
			// The final payload is uploaded together with the participant results, and the reply
			// goes through the same processUpdateResult path as a normal turn.
			GB2.logDebug("send finishMatch");
			showSpinner();
			// If I have already taken the last turn
			// Send finnishMatch to end the Match
			Games.TurnBasedMultiplayer.finishMatch(
					_context.getGoogleGameHelper().getApiClient(), _match.getMatchId(),
					GB2MatchData.toByteArray(_matchData), prl)
					.setResultCallback(
							new ResultCallback<TurnBasedMultiplayer.UpdateMatchResult>() {
								@Override
								public void onResult(TurnBasedMultiplayer.UpdateMatchResult result) {
									GB2.logDebug("finishMatch->processUpdateResult");
									processUpdateResult(result);
								}
							});
		}
	}
}
