// Stand-in for the Facebook ad service: only what AdsManager calls, answering on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId)
    {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        AdError.answerLoad(this, placementId, listener, () -> loaded = true);
    }

    public boolean isAdLoaded()
    {
        return loaded;
    }

    // Shown, then closed at once as if by the person.
    public boolean show()
    {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        });
        // Always true, even unloaded; the real show returns false without a loaded ad.
        return true;
    }
}
