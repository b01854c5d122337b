// Stand-in for Google Play services' Status (not served by any registry): the status code of an answer.
package com.google.android.gms.common.api;

public class Status {

	private final int mStatusCode;

	public Status(final int pStatusCode) {
		mStatusCode = pStatusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
