// Stand-in for Google Play services' Result (not served by any registry): an answer of the service.
package com.google.android.gms.common.api;

public interface Result {

	public Status getStatus();
}
