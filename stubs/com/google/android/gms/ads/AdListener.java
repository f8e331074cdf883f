// Stand-in for the Google Mobile Ads listener: no ad service here, so no ad ever loads and
// onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
