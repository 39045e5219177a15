// Stand-in for the ad network's ad request: carries nothing, since no ads are ever loaded.
package com.google.ads;

public class AdRequest {
    public AdRequest() {
    }
}
