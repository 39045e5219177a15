// Stand-in for the ad network's banner view: an empty layout that shows no ads.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        // Ignores adSize and adUnitId, which the library's view uses.
        super(activity);
    }

    /** Does nothing: there is no ad to load. */
    public void loadAd(AdRequest request) {
    }

    /** Does nothing: nothing is ever loading. */
    public void stopLoading() {
    }

    /** Does nothing: nothing was allocated. */
    public void destroy() {
    }
}
