// Stand-in for the AdMob ad service: only what AdsManager calls, answering on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

// The banner shows its unit ID as text.
public class AdView extends TextView
{
    private AdListener listener;

    public AdView(Context context)
    {
        super(context);
    }

    /**
     * Size ignored; the real view throws at loadAd without one.
     */
    public void setAdSize(AdSize adSize)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        setText(adUnitId);
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest)
    {
        AdRequest.answerLoad(getText().toString(), listener, () -> { });
    }
}
