// Stand-in for the AdMob ad service: only what AdsManager calls, answering on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    /**
     * No unit ID check; the real loadAd throws IllegalStateException without one.
     */
    public void loadAd(AdRequest adRequest)
    {
        AdRequest.answerLoad(adUnitId, listener, () -> loaded = true);
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    // Shown, then closed at once as if by the person.
    public void show()
    {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }
}
