// Stand-in for Google Play games services' Achievements (not served by any registry): keeps each player's unlocked achievements in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashSet;

public class Achievements {

	/** Entries: player id + "/" + achievement id. */
	private final HashSet<String> mUnlocked = new HashSet<String>();

	public void unlock(final GoogleApiClient pApiClient, final String pAchievementId) {
		mUnlocked.add(Games.Players.getCurrentPlayerId(pApiClient) + "/" + pAchievementId);
	}

	public Intent getAchievementsIntent(final GoogleApiClient pApiClient) {
		Games.Players.getCurrentPlayerId(pApiClient);
		return new Intent("gms.stub.games.SHOW_ACHIEVEMENTS");
	}

	/** Stand-in only: whether the signed-in player has unlocked the achievement. */
	public boolean isUnlocked(final GoogleApiClient pApiClient, final String pAchievementId) {
		return mUnlocked.contains(Games.Players.getCurrentPlayerId(pApiClient) + "/" + pAchievementId);
	}
}
