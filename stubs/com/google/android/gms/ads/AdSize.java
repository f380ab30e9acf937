// Stand-in for the AdMob ad service: only what AdsManager calls, answering on the main looper.
package com.google.android.gms.ads;

public enum AdSize
{
    /**
     * The real AdSize is a class with more sizes.
     */
    BANNER
}
