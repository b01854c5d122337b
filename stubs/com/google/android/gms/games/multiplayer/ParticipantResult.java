// Stand-in for Google Play games services' ParticipantResult (not served by any registry): one participant's outcome of a finished match.
package com.google.android.gms.games.multiplayer;

public final class ParticipantResult {

	public static final int MATCH_RESULT_WIN = 0;
	public static final int MATCH_RESULT_LOSS = 1;
	public static final int MATCH_RESULT_TIE = 2;

	private final String mParticipantId;
	private final int mResult;
	private final int mPlacing;

	public ParticipantResult(final String pParticipantId, final int pResult, final int pPlacing) {
		mParticipantId = pParticipantId;
		mResult = pResult;
		mPlacing = pPlacing;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public int getResult() {
		return mResult;
	}

	public int getPlacing() {
		return mPlacing;
	}
}
