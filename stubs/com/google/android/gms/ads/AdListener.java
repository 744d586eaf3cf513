// Stand-in for the Google Mobile Ads SDK: serves no ad, so no listener is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
