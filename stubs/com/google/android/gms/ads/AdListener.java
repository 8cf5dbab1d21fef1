// Stand-in for Google Mobile Ads (play-services-ads, not served here): no ad ever loads, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
