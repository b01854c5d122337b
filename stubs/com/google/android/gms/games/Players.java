// Stand-in for Google Play games services' Players (not served by any registry): the signed-in player, made from the device account.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Player id = "player_" + account name; display name = the account name up to its '@'.
 * Every call refuses a signed-out client with IllegalStateException.
 */
public class Players {

	public String getCurrentPlayerId(final GoogleApiClient pApiClient) {
		if (!pApiClient.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
		return "player_" + pApiClient.getAccountName();
	}

	public Player getCurrentPlayer(final GoogleApiClient pApiClient) {
		getCurrentPlayerId(pApiClient);
		final String name = pApiClient.getAccountName();
		final int at = name.indexOf('@');
		return new Player(at < 0 ? name : name.substring(0, at));
	}
}
