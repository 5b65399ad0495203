// Stand-in for the ad service's listener (not rebuilt); c() is called when an interstitial closes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void c() {
    }
}
