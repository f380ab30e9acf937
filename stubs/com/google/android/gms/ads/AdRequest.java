// Stand-in for the AdMob ad service: only what AdsManager calls, answering on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest
{
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }

    // A load answers later on the main looper: loaded, or error code 1 for a unit ID not of the form ca-app-pub-digits/digits.
    static void answerLoad(final String adUnitId, final AdListener listener, final Runnable onLoaded)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                // Code 1 is the real ERROR_CODE_INVALID_REQUEST; real loads go over the network.
                listener.onAdFailedToLoad(1);
            } else {
                onLoaded.run();
                listener.onAdLoaded();
            }
        });
    }
}
