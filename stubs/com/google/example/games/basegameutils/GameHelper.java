// Stand-in for BaseGameUtils' GameHelper (not served by any registry): signs in with the device's first Google account and reports to the listener on the main looper.
package com.google.example.games.basegameutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in reads the first account of type "com.google" that AccountManager lists, at the moment a
 * sign-in starts from the signed-out state; while signed in the account stays the same. Another
 * player signs in after signOut() once the device lists another account first.
 */
public class GameHelper {

	public interface GameHelperListener {
		public void onSignInSucceeded();

		public void onSignInFailed();
	}

	private final Activity mActivity;
	private final GoogleApiClient mApiClient = new GoogleApiClient();
	private GameHelperListener mListener;

	public GameHelper(final Activity pActivity, final int pClientsToUse) {
		mActivity = pActivity;
	}

	public void setup(final GameHelperListener pListener) {
		mListener = pListener;
	}

	/** Tries to sign in on every start; the outcome goes to the listener. */
	public void onStart(final Activity pActivity) {
		signIn();
	}

	/** The connection is kept while stopped, so results coming back to the activity find it signed in. */
	public void onStop() {
	}

	/** Sign-in never needs a resolution screen here. */
	public void onActivityResult(final int pRequestCode, final int pResultCode, final Intent pData) {
	}

	public boolean isSignedIn() {
		return mApiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	/** Already signed in: reports success at once (posted). */
	public void beginUserInitiatedSignIn() {
		signIn();
	}

	/** Signs out without notifying the listener. */
	public void signOut() {
		mApiClient.setAccountName(null);
	}

	private void signIn() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!mApiClient.isConnected()) {
				final Account[] accounts = AccountManager.get(mActivity).getAccountsByType("com.google");
				if (accounts.length > 0) {
					mApiClient.setAccountName(accounts[0].name);
				}
			}
			if (mListener == null) {
				return;
			}
			if (mApiClient.isConnected()) {
				mListener.onSignInSucceeded();
			} else {
				mListener.onSignInFailed();
			}
		});
	}
}
