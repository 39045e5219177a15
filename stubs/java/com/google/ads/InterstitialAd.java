// Stand-in for the ad network's full-screen ad: never loads, is never ready, shows nothing.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd {

    /**
     * Ignores both arguments, which the library's ad keeps.
     */
    public InterstitialAd(Activity activity, String adUnitId) {
    }

    /** Does nothing: no ad is ever fetched. */
    public void loadAd(AdRequest request) {
    }

    /** Always false: no ad is ever loaded. */
    public boolean isReady() {
        return false;
    }

    /** Does nothing: there is never an ad to show. */
    public void show() {
    }
}
