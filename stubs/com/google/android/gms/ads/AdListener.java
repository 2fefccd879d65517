// Stand-in for the ad service's AdListener: its callbacks are never called, since no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
