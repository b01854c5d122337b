// Stand-in for Google Play services' ResultCallback (not served by any registry): receives an answer on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

	public void onResult(R pResult);
}
