// Stand-in for Google Play games services' LoadMatchesResponse (not served by any registry): the loaded matches, by the signed-in player's turn status.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.InvitationBuffer;

import java.util.ArrayList;
import java.util.List;

public class LoadMatchesResponse {

	private final List<TurnBasedMatch> mMatches;

	LoadMatchesResponse(final List<TurnBasedMatch> pMatches) {
		mMatches = pMatches;
	}

	/** Always empty: invited players are participants from the start. */
	public InvitationBuffer getInvitations() {
		return new InvitationBuffer();
	}

	public TurnBasedMatchBuffer getMyTurnMatches() {
		final List<TurnBasedMatch> mine = new ArrayList<TurnBasedMatch>();
		for (final TurnBasedMatch match : mMatches) {
			if (match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN) {
				mine.add(match);
			}
		}
		return new TurnBasedMatchBuffer(mine);
	}

	/** The buffers hold plain lists here: nothing to free. */
	public void release() {
	}
}
