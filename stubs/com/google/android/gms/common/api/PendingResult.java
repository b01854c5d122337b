// Stand-in for Google Play services' PendingResult (not served by any registry): an answer that is delivered later, posted to the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

	private final R mResult;

	public PendingResult(final R pResult) {
		mResult = pResult;
	}

	public void setResultCallback(final ResultCallback<R> pCallback) {
		new Handler(Looper.getMainLooper()).post(() -> pCallback.onResult(mResult));
	}
}
