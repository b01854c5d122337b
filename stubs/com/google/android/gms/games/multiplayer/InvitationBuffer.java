// Stand-in for Google Play games services' InvitationBuffer (not served by any registry): invited players join at once here, so there are no pending invitations.
package com.google.android.gms.games.multiplayer;

public class InvitationBuffer {

	public int getCount() {
		return 0;
	}
}
