// Stand-in for Google Play services' GoogleApiClient (not served by any registry): the connection of one GameHelper, holding the signed-in device account.
package com.google.android.gms.common.api;

public class GoogleApiClient {

	private String mAccountName;

	public boolean isConnected() {
		return mAccountName != null;
	}

	/** Name of the signed-in "com.google" account, null while signed out. */
	public String getAccountName() {
		return mAccountName;
	}

	public void setAccountName(final String pAccountName) {
		mAccountName = pAccountName;
	}
}
