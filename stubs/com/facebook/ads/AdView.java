// Stand-in for the Facebook ad service: only what AdsManager calls, answering on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

// The banner shows its placement ID as text.
public class AdView extends TextView implements Ad
{
    private AdListener listener;

    /**
     * adSize is ignored here; the real view sizes its banner by it.
     */
    public AdView(Context context, String placementId, AdSize adSize)
    {
        super(context);
        setText(placementId);
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        AdError.answerLoad(this, getText().toString(), listener, () -> { });
    }
}
