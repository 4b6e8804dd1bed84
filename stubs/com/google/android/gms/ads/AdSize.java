// Stand-in for the ad service's SDK: no ad is ever loaded. Called members only.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
