package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial (the real service is not available here). It never
 * loads an ad: isLoaded() stays false, so its listener is never called and show() does nothing.
 */
public class InterstitialAd {
    public InterstitialAd(Context pContext) {
    }

    public void setAdUnitId(String pAdUnitId) {
    }

    public void setAdListener(AdListener pAdListener) {
    }

    public void loadAd(AdRequest pAdRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
