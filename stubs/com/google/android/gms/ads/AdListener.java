// Stand-in for the AdMob ad service: only what AdsManager calls, answering on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdLeftApplication()
    {
    }

    public void onAdClosed()
    {
    }
}
