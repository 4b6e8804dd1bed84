// Stand-in for the ad service's SDK: no ad is ever loaded. Called members only.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
