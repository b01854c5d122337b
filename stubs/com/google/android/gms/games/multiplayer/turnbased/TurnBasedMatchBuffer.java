// Stand-in for Google Play games services' TurnBasedMatchBuffer (not served by any registry): a list of match snapshots.
package com.google.android.gms.games.multiplayer.turnbased;

import java.util.List;

public class TurnBasedMatchBuffer {

	private final List<TurnBasedMatch> mMatches;

	TurnBasedMatchBuffer(final List<TurnBasedMatch> pMatches) {
		mMatches = pMatches;
	}

	public int getCount() {
		return mMatches.size();
	}

	/** What the inbox screen hands back ("turn_based_match") comes from here. */
	public TurnBasedMatch get(final int pIndex) {
		return mMatches.get(pIndex);
	}
}
