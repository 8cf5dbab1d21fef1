// Stand-in for Google Mobile Ads (play-services-ads, not served here): initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
