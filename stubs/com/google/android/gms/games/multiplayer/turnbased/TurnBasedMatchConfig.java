// Stand-in for Google Play games services' TurnBasedMatchConfig (not served by any registry): invited player ids and auto-match criteria of a new match.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

public final class TurnBasedMatchConfig {

	private final ArrayList<String> mInvitedPlayerIds;
	private final Bundle mAutoMatchCriteria;

	private TurnBasedMatchConfig(final ArrayList<String> pInvitedPlayerIds, final Bundle pAutoMatchCriteria) {
		mInvitedPlayerIds = pInvitedPlayerIds;
		mAutoMatchCriteria = pAutoMatchCriteria;
	}

	public static Builder builder() {
		return new Builder();
	}

	ArrayList<String> getInvitedPlayerIds() {
		return mInvitedPlayerIds;
	}

	/** The criteria's maximum of auto-matched players, 0 without criteria. */
	int getAutoMatchSlots() {
		return mAutoMatchCriteria == null ? 0 : mAutoMatchCriteria.getInt("max_automatch_players");
	}

	public static final class Builder {

		private final ArrayList<String> mInvitedPlayerIds = new ArrayList<String>();
		private Bundle mAutoMatchCriteria;

		private Builder() {
		}

		public Builder addInvitedPlayers(final ArrayList<String> pPlayerIds) {
			mInvitedPlayerIds.addAll(pPlayerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(final Bundle pAutoMatchCriteria) {
			mAutoMatchCriteria = pAutoMatchCriteria;
			return this;
		}

		public TurnBasedMatchConfig build() {
			return new TurnBasedMatchConfig(mInvitedPlayerIds, mAutoMatchCriteria);
		}
	}
}
