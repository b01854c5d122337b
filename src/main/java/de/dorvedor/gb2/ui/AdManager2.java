/*
 * Tracks a bottom banner ad through a fixed chain of listener events to tell whether the user
 * opened the ad, left the app through it and came back. requestAd resets the state and starts a
 * load, and each callback moves the state one step only from its expected predecessor. isUnlocked
 * reports a completed chain and isReady reports a loaded or opened ad.
 */
package de.dorvedor.gb2.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.dorvedor.gb2.GB2;
import de.dorvedor.gb2.GameActivity;
import de.dorvedor.gb2.R;

public class AdManager2 extends AdListener {
    
    /**
     * Order of the chain: UNDEF, LOADED, OPEN_OVERLAY, LEFT_APP, CLOSED_BACK_IN_APP. An event
     * arriving out of order leaves the state unchanged.
     */
    public enum AdState {
        UNDEF, LOADED, OPEN_OVERLAY, LEFT_APP, CLOSED_BACK_IN_APP
    }
    
    private AdState _adState;
    
    public AdManager2() {
        _adState = AdState.UNDEF;
    }
    
    public boolean isUnlocked() {
        return _adState == AdState.CLOSED_BACK_IN_APP;
    }
    
    public boolean isReady() {
        return _adState == AdState.LOADED || _adState == AdState.OPEN_OVERLAY;
    }
    
    /**
     * Registers this object as the banner's listener before loading, so the load's callbacks drive
     * the state from UNDEF.
     */
    public void requestAd(GameActivity context) {
        GB2.logDebug("AdManager.requestAd()");        
        _adState = AdState.UNDEF;
        AdView adView = (AdView)context.findViewById(R.id.adViewBottom);
        adView.setAdListener(this);
        adView.loadAd(new AdRequest.Builder().build());
    }
    
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        GB2.logDebug("AdManager.onAdClosed()");
        if (_adState == AdState.LEFT_APP) {
            _adState = AdState.CLOSED_BACK_IN_APP;
        }
    }
    
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        GB2.logDebug("AdManager.onAdFailedToLoad()");
    }
    
    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        GB2.logDebug("AdManager.onAdLeftApplication()");
        if (_adState == AdState.OPEN_OVERLAY) {
            _adState = AdState.LEFT_APP;
        }
    }
    
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        GB2.logDebug("AdManager.onAdLoaded()");
        if (_adState == AdState.UNDEF) {
            _adState = AdState.LOADED;
        }
    }    
    
    @Override
    public void onAdOpened() {
        super.onAdOpened();
        GB2.logDebug("AdManager.onAdOpened()");
        if (_adState == AdState.LOADED) {
            _adState = AdState.OPEN_OVERLAY;
        }
    }    
}
