// Stand-in for Google Play games services' TurnBasedMultiplayer (not served by any registry): one in-memory match store for the process, answers posted to the main looper.
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.ParticipantResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Participants are "p_1" (creator), "p_2", ... per match. Invited players are participants at once.
 * A pending participant of null hands the turn to the next auto-match slot: the match waits
 * (AUTO_MATCHING) until another player creates a match with auto-match criteria and joins it.
 * Turn status seen by a participant: COMPLETE once it finished or confirmed the match, MY_TURN if it
 * has the turn or the match is complete, else THEIR_TURN.
 */
public class TurnBasedMultiplayer {

	public interface InitiateMatchResult extends Result {
		public TurnBasedMatch getMatch();
	}

	public interface UpdateMatchResult extends Result {
		public TurnBasedMatch getMatch();
	}

	public interface LoadMatchesResult extends Result {
		public LoadMatchesResponse getMatches();
	}

	private static final class StoredMatch {
		String mMatchId;
		int mStatus = TurnBasedMatch.MATCH_STATUS_ACTIVE;
		byte[] mData;
		final ArrayList<String> mParticipantIds = new ArrayList<String>();
		final ArrayList<String> mPlayerIds = new ArrayList<String>();
		int mAutoMatchSlots;
		/** Participant id that has the turn; null = the next auto-match slot. */
		String mPendingParticipantId;
		final HashSet<String> mCompleted = new HashSet<String>();
		List<ParticipantResult> mResults;

		void join(final String pPlayerId) {
			mPlayerIds.add(pPlayerId);
			mParticipantIds.add("p_" + mPlayerIds.size());
		}
	}

	private static final class Answer implements InitiateMatchResult, UpdateMatchResult, LoadMatchesResult {
		private final TurnBasedMatch mMatch;
		private final LoadMatchesResponse mMatches;

		Answer(final TurnBasedMatch pMatch, final LoadMatchesResponse pMatches) {
			mMatch = pMatch;
			mMatches = pMatches;
		}

		@Override
		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		@Override
		public TurnBasedMatch getMatch() {
			return mMatch;
		}

		@Override
		public LoadMatchesResponse getMatches() {
			return mMatches;
		}
	}

	private static final LinkedHashMap<String, StoredMatch> sMatches = new LinkedHashMap<String, StoredMatch>();

	public PendingResult<InitiateMatchResult> createMatch(final GoogleApiClient pApiClient, final TurnBasedMatchConfig pConfig) {
		final String playerId = Games.Players.getCurrentPlayerId(pApiClient);
		if (pConfig.getAutoMatchSlots() > 0) {
			for (final StoredMatch match : sMatches.values()) {
				if (match.mStatus == TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING && !match.mPlayerIds.contains(playerId)) {
					match.join(playerId);
					match.mAutoMatchSlots--;
					match.mPendingParticipantId = match.mParticipantIds.get(match.mParticipantIds.size() - 1);
					match.mStatus = TurnBasedMatch.MATCH_STATUS_ACTIVE;
					return new PendingResult<InitiateMatchResult>(answer(match, playerId));
				}
			}
		}
		final StoredMatch match = new StoredMatch();
		match.mMatchId = "m_" + (sMatches.size() + 1);
		match.join(playerId);
		for (final String invited : pConfig.getInvitedPlayerIds()) {
			match.join(invited);
		}
		match.mAutoMatchSlots = pConfig.getAutoMatchSlots();
		match.mPendingParticipantId = match.mParticipantIds.get(0);
		sMatches.put(match.mMatchId, match);
		return new PendingResult<InitiateMatchResult>(answer(match, playerId));
	}

	public PendingResult<UpdateMatchResult> takeTurn(final GoogleApiClient pApiClient, final String pMatchId, final byte[] pMatchData, final String pPendingParticipantId) {
		final StoredMatch match = sMatches.get(pMatchId);
		match.mData = pMatchData;
		match.mPendingParticipantId = pPendingParticipantId;
		if (pPendingParticipantId == null) {
			match.mStatus = TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING;
		}
		return new PendingResult<UpdateMatchResult>(answer(match, Games.Players.getCurrentPlayerId(pApiClient)));
	}

	/** Confirms a match that another participant finished. */
	public PendingResult<UpdateMatchResult> finishMatch(final GoogleApiClient pApiClient, final String pMatchId) {
		final StoredMatch match = sMatches.get(pMatchId);
		final String playerId = Games.Players.getCurrentPlayerId(pApiClient);
		match.mCompleted.add(participantId(match, playerId));
		return new PendingResult<UpdateMatchResult>(answer(match, playerId));
	}

	public PendingResult<UpdateMatchResult> finishMatch(final GoogleApiClient pApiClient, final String pMatchId, final byte[] pMatchData, final List<ParticipantResult> pResults) {
		final StoredMatch match = sMatches.get(pMatchId);
		final String playerId = Games.Players.getCurrentPlayerId(pApiClient);
		match.mData = pMatchData;
		match.mResults = pResults;
		match.mStatus = TurnBasedMatch.MATCH_STATUS_COMPLETE;
		match.mPendingParticipantId = null;
		match.mCompleted.add(participantId(match, playerId));
		return new PendingResult<UpdateMatchResult>(answer(match, playerId));
	}

	/** The opponent-picker screen is the service's own; a test returns its result. */
	public Intent getSelectOpponentsIntent(final GoogleApiClient pApiClient, final int pMinPlayers, final int pMaxPlayers, final boolean pAllowAutomatch) {
		Games.Players.getCurrentPlayerId(pApiClient);
		return new Intent("gms.stub.games.SELECT_OPPONENTS");
	}

	/** The inbox screen is the service's own; a test returns its result. */
	public Intent getInboxIntent(final GoogleApiClient pApiClient) {
		Games.Players.getCurrentPlayerId(pApiClient);
		return new Intent("gms.stub.games.SHOW_INBOX");
	}

	/** The signed-in player's matches whose turn status is among the given ones. */
	public PendingResult<LoadMatchesResult> loadMatchesByStatus(final GoogleApiClient pApiClient, final int[] pMatchTurnStatuses) {
		final String playerId = Games.Players.getCurrentPlayerId(pApiClient);
		final List<TurnBasedMatch> found = new ArrayList<TurnBasedMatch>();
		for (final StoredMatch match : sMatches.values()) {
			final TurnBasedMatch snapshot = snapshot(match, playerId);
			for (final int turnStatus : pMatchTurnStatuses) {
				if (snapshot.getParticipantId(playerId) != null && snapshot.getTurnStatus() == turnStatus) {
					found.add(snapshot);
				}
			}
		}
		return new PendingResult<LoadMatchesResult>(new Answer(null, new LoadMatchesResponse(found)));
	}

	/** Stand-in only: the results sent with the match's finishing turn, null before. */
	public List<ParticipantResult> getResults(final String pMatchId) {
		return sMatches.get(pMatchId).mResults;
	}

	private static String participantId(final StoredMatch pMatch, final String pPlayerId) {
		final int index = pMatch.mPlayerIds.indexOf(pPlayerId);
		return index < 0 ? null : pMatch.mParticipantIds.get(index);
	}

	private static TurnBasedMatch snapshot(final StoredMatch pMatch, final String pPlayerId) {
		final String participantId = participantId(pMatch, pPlayerId);
		final int turnStatus;
		if (participantId != null && pMatch.mCompleted.contains(participantId)) {
			turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE;
		} else if (participantId != null && (pMatch.mStatus == TurnBasedMatch.MATCH_STATUS_COMPLETE || participantId.equals(pMatch.mPendingParticipantId))) {
			turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;
		} else {
			turnStatus = TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN;
		}
		return new TurnBasedMatch(pMatch.mMatchId, pMatch.mStatus, turnStatus, pMatch.mData, pMatch.mParticipantIds, pMatch.mPlayerIds, pMatch.mAutoMatchSlots);
	}

	private static Answer answer(final StoredMatch pMatch, final String pPlayerId) {
		return new Answer(snapshot(pMatch, pPlayerId), null);
	}
}
