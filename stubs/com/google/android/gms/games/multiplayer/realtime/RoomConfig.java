// Stand-in for Google Play games services' RoomConfig (not served by any registry): only the auto-match criteria bundle.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public final class RoomConfig {

	public static Bundle createAutoMatchCriteria(final int pMinAutoMatchPlayers, final int pMaxAutoMatchPlayers, final long pExclusiveBitMask) {
		final Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", pMinAutoMatchPlayers);
		criteria.putInt("max_automatch_players", pMaxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", pExclusiveBitMask);
		return criteria;
	}

	private RoomConfig() {
	}
}
