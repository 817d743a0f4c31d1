// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served here): no ad
// network is here, so no ad ever loads; a set listener hears the failure later on the main thread,
// as after a real network error.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    /** AdRequest.ERROR_CODE_NETWORK_ERROR of the real library. */
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // The real loadAd throws if no ad unit id was set; this one never checks.
        handler.post(new Runnable() {
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("Ads", "The interstitial has not loaded.");
    }
}
