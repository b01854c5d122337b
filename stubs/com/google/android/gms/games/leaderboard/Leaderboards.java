// Stand-in for Google Play games services' Leaderboards (not served by any registry): keeps each player's best score per leaderboard in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;

public class Leaderboards {

	public interface SubmitScoreResult extends Result {
	}

	/** Key: player id + "/" + leaderboard id. */
	private final HashMap<String, Long> mScores = new HashMap<String, Long>();

	public void submitScore(final GoogleApiClient pApiClient, final String pLeaderboardId, final long pScore) {
		final String key = Games.Players.getCurrentPlayerId(pApiClient) + "/" + pLeaderboardId;
		final Long best = mScores.get(key);
		if (best == null || best < pScore) {
			mScores.put(key, pScore);
		}
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(final GoogleApiClient pApiClient, final String pLeaderboardId, final long pScore) {
		submitScore(pApiClient, pLeaderboardId, pScore);
		return new PendingResult<SubmitScoreResult>(() -> new Status(GamesStatusCodes.STATUS_OK));
	}

	public Intent getAllLeaderboardsIntent(final GoogleApiClient pApiClient) {
		Games.Players.getCurrentPlayerId(pApiClient);
		return new Intent("gms.stub.games.SHOW_LEADERBOARDS");
	}

	/** Stand-in only: the signed-in player's best submitted score, null if none. */
	public Long getSubmittedScore(final GoogleApiClient pApiClient, final String pLeaderboardId) {
		return mScores.get(Games.Players.getCurrentPlayerId(pApiClient) + "/" + pLeaderboardId);
	}
}
