// Stand-in for Google Play games services' Player (not served by any registry): a player's display name.
package com.google.android.gms.games;

public class Player {

	private final String mDisplayName;

	Player(final String pDisplayName) {
		mDisplayName = pDisplayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
