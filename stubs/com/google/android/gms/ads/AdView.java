// Stand-in for AdMob's AdView (not served by any registry): a plain view from the layout; a load always succeeds, a click is a user who follows the ad and comes back.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AdView extends View {

	private AdListener mAdListener;
	private boolean mLoaded;

	public AdView(final Context pContext, final AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}

	public void setAdListener(final AdListener pAdListener) {
		mAdListener = pAdListener;
	}

	/** Reports onAdLoaded to the listener set at that time, posted to the main looper. */
	public void loadAd(final AdRequest pAdRequest) {
		new Handler(Looper.getMainLooper()).post(() -> {
			mLoaded = true;
			if (mAdListener != null) {
				mAdListener.onAdLoaded();
			}
		});
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		if (pMotionEvent.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	/** With an ad loaded: opened, left application, closed. */
	@Override
	public boolean performClick() {
		final boolean handled = super.performClick();
		if (mLoaded && mAdListener != null) {
			mAdListener.onAdOpened();
			mAdListener.onAdLeftApplication();
			mAdListener.onAdClosed();
		}
		return handled;
	}
}
