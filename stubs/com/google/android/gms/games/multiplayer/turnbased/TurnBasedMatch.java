// Stand-in for Google Play games services' TurnBasedMatch (not served by any registry): a snapshot of a stored match as one player saw it when it was handed out.
package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A frozen view of one stored match, built by the in-memory match store; in Google Play games
 * services TurnBasedMatch is an interface, while here it is a final class whose package-private
 * constructor takes its own copies of both id lists, and getParticipantIds hands out a fresh copy
 * on each call.
 */
public final class TurnBasedMatch implements Parcelable {

	public static final int MATCH_STATUS_AUTO_MATCHING = 0;
	public static final int MATCH_STATUS_ACTIVE = 1;
	public static final int MATCH_STATUS_COMPLETE = 2;
	public static final int MATCH_STATUS_EXPIRED = 3;
	public static final int MATCH_STATUS_CANCELED = 4;

	public static final int MATCH_TURN_STATUS_INVITED = 0;
	public static final int MATCH_TURN_STATUS_MY_TURN = 1;
	public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
	public static final int MATCH_TURN_STATUS_COMPLETE = 3;

	private final String mMatchId;
	private final int mStatus;
	private final int mTurnStatus;
	private final byte[] mData;
	private final ArrayList<String> mParticipantIds;
	/** The player id of each participant, in the order of mParticipantIds. */
	private final ArrayList<String> mPlayerIds;
	private final int mAvailableAutoMatchSlots;

	TurnBasedMatch(final String pMatchId, final int pStatus, final int pTurnStatus, final byte[] pData, final ArrayList<String> pParticipantIds, final ArrayList<String> pPlayerIds, final int pAvailableAutoMatchSlots) {
		mMatchId = pMatchId;
		mStatus = pStatus;
		mTurnStatus = pTurnStatus;
		mData = pData;
		mParticipantIds = new ArrayList<String>(pParticipantIds);
		mPlayerIds = new ArrayList<String>(pPlayerIds);
		mAvailableAutoMatchSlots = pAvailableAutoMatchSlots;
	}

	public String getMatchId() {
		return mMatchId;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getTurnStatus() {
		return mTurnStatus;
	}

	/** null until the first turn stored data. */
	public byte[] getData() {
		return mData;
	}

	public ArrayList<String> getParticipantIds() {
		return new ArrayList<String>(mParticipantIds);
	}

	public String getParticipantId(final String pPlayerId) {
		final int index = mPlayerIds.indexOf(pPlayerId);
		return index < 0 ? null : mParticipantIds.get(index);
	}

	public int getAvailableAutoMatchSlots() {
		return mAvailableAutoMatchSlots;
	}

	public boolean canRematch() {
		return mStatus == MATCH_STATUS_COMPLETE;
	}

	@Override
	public String toString() {
		return "TurnBasedMatch[" + mMatchId + ", status " + mStatus + ", turn status " + mTurnStatus + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel pParcel, final int pFlags) {
		pParcel.writeString(mMatchId);
		pParcel.writeInt(mStatus);
		pParcel.writeInt(mTurnStatus);
		pParcel.writeByteArray(mData);
		pParcel.writeStringList(mParticipantIds);
		pParcel.writeStringList(mPlayerIds);
		pParcel.writeInt(mAvailableAutoMatchSlots);
	}

	public static final Parcelable.Creator<TurnBasedMatch> CREATOR = new Parcelable.Creator<TurnBasedMatch>() {
		@Override
		public TurnBasedMatch createFromParcel(final Parcel pParcel) {
			return new TurnBasedMatch(pParcel.readString(), pParcel.readInt(), pParcel.readInt(), pParcel.createByteArray(), pParcel.createStringArrayList(), pParcel.createStringArrayList(), pParcel.readInt());
		}

		@Override
		public TurnBasedMatch[] newArray(final int pSize) {
			return new TurnBasedMatch[pSize];
		}
	};
}
