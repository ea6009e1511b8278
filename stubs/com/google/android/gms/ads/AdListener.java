// Stand-in for the ad service's AdListener: the ad service is not rebuilt here; no ad ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
