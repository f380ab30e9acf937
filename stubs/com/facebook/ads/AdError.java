// Stand-in for the Facebook ad service: only what AdsManager calls, answering on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError
{
    private final String errorMessage;

    public AdError(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    // A load answers later on the main looper: loaded, or an error for a placement ID not of the form digits_digits.
    static void answerLoad(final Ad ad, final String placementId, final AdListener listener, final Runnable onLoaded)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The real SDK asks the network; here the ID's form alone decides.
            if (!placementId.matches("\\d+_\\d+")) {
                listener.onError(ad, new AdError("Invalid placement ID: " + placementId));
            } else {
                onLoaded.run();
                listener.onAdLoaded(ad);
            }
        });
    }
}
