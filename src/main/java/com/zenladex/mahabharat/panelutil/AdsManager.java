/*
 * Chooses and shows banner and interstitial ads from two ad networks, Facebook Audience Network
 * and Google AdMob, using ad unit ids that GetData keeps in shared preferences under keys
 * beginning with unit_. The constructor starts a banner right away, trying Facebook first and
 * AdMob second; each network's failure listener may hand over to the other, and two flags stop the
 * pair from retrying each other. Interstitials are loaded in advance by loadInterstitial and shown
 * later by showIntertitial. The hosting context is told about loaded banners and closed
 * interstitials through ActivityComm.
 */
package com.zenladex.mahabharat.panelutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager
{
    Context context;
    com.facebook.ads.AdView facebookBannerAd;
    AdView admobBannerAd;
    com.facebook.ads.InterstitialAd facebookInterstitialAd;
    InterstitialAd admobInterstitialAd;

    /**
     * Each flag stays true until its network has been picked by showBannerAd or any banner has
     * loaded, and is then set false; the fallback listeners read it to decide whether the other
     * network may still be tried.
     */
    boolean admobBanner = true;
    boolean facebookBanner = true;
    LinearLayout adContainer;
    GetData g;
    ActivityComm activityComm;

    /**
     * The context is cast to ActivityComm, so it must implement that interface or construction
     * throws ClassCastException; the banner request starts before the constructor returns.
     */
    public AdsManager(Context context,LinearLayout banerContainer)
    {
        this.context=context;
        this.adContainer=banerContainer;
        g=new GetData(context);
        activityComm=(ActivityComm) context;
        showBannerAd();
    }

    /**
     * Facebook wins whenever its unit id is stored, and AdMob is used only when Facebook has no id
     * or was already picked; with neither available, or with no network, the container is hidden.
     */
    public void showBannerAd()
    {
        if(isNetworkConnected(context))//Internet is connected
        {
            if(g.checkKey("unit_fb_banner") && facebookBanner)//fb priority
            {
                // The flag is cleared before loading so that a failing AdMob banner does not start
                // Facebook a second time.
                facebookBanner=false;
                facebookBannerAds();
            }
            else if(g.checkKey("unit_admob_banner") && admobBanner)
            {
                admobBanner=false;
                admobBannerAds();
            }
            else
            {
                adContainer.setVisibility(View.GONE);
            }
        }
        else //internet not connected
        {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only one network is loaded, Facebook when its interstitial id is stored and AdMob otherwise;
     * with no network or no stored id nothing is loaded and the fields stay as they were.
     */
    public void loadInterstitial()
    {
        if(isNetworkConnected(context))
        {
            if(g.checkKey("unit_fb_interstitial"))//fb Priority
                loadFacebookInterstitialAds();
            else if(g.checkKey("unit_admob_interstitial"))
                loadAdmobInterstitialAds();
        }
    }

    /**
     * Shows whichever interstitial has finished loading, Facebook first; when neither is ready or
     * the device is offline, hendleAdClose is called at once, so the caller carries on just as it
     * would after a closed ad.
     */
    public void showIntertitial()
    {
        if(isNetworkConnected(context))
        {
            if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded())
            {
                facebookInterstitialAd.show();
            }
            else if (admobInterstitialAd != null && admobInterstitialAd.isLoaded())
            {
                admobInterstitialAd.show();
            } else {
                activityComm.hendleAdClose();
            }
        }else{
            activityComm.hendleAdClose();
        }
    }
    /**
     * Any non-null active network counts as connected; the connection state itself is not checked.
     */
    public static boolean isNetworkConnected(Context context)
    {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        return (activeNetwork != null);
    }

    /////////////////////////////// Banner Ads /////////////////////////////
    public void facebookBannerAds()
    {
        // The new view is added to the container before loading, so a later AdMob fallback adds a
        // second view next to it.
        facebookBannerAd = new com.facebook.ads.AdView(context, g.getStoredData("unit_fb_banner"), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(facebookBannerAd);

        AdListener adListener = new AdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError)
            {
                //facebook Error
                if(admobBanner) //check admob flag
                {
                    // AdMob is tried only if its flag is still true and an AdMob banner id is
                    // stored; the flag is not cleared here, and the AdMob failure path will not
                    // come back because the Facebook flag is already false.
                    if (g.checkKey("unit_admob_banner"))//check admob unit is stored
                    {
                        Log.d("Facebook",adError.getErrorMessage());
                        admobBannerAds();
                    }
                }
            }

            public void onAdLoaded(Ad ad)
            {
                // Clearing both flags after a successful load blocks any later fallback for this
                // manager.
                facebookBanner = false;
                admobBanner = false;
                activityComm.handleBannerAdLoad();
            }

            public void onAdClicked(Ad ad)
            {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        };

        facebookBannerAd.setAdListener(adListener);

        facebookBannerAd.loadAd();
    }

    /**
     * Builds an AdMob banner with the stored unit id, adds it to the container and loads it; its
     * failure listener falls back to Facebook only when Facebook has not been tried yet.
     */
    public void admobBannerAds()
    {
        admobBannerAd = new AdView(context);
        admobBannerAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        admobBannerAd.setAdUnitId(g.getStoredData("unit_admob_banner"));
        adContainer.addView(admobBannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();

        admobBannerAd.setAdListener(new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                facebookBanner = false;
                admobBanner = false;
                activityComm.handleBannerAdLoad();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Example: with no Facebook id stored, showBannerAd cleared only the AdMob flag,
                // so on failure this check passes but checkKey fails and no further ad is
                // requested.
                if (facebookBanner) {
                    if (g.checkKey("unit_fb_banner"))
                    {
                        facebookBannerAds();
                    }
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
        admobBannerAd.loadAd(adRequest);
    }

    public void loadFacebookInterstitialAds()
    {
        // Only creates and loads the ad; showIntertitial later checks isAdLoaded before showing
        // it.
        facebookInterstitialAd  = new com.facebook.ads.InterstitialAd(context,  g.getStoredData("unit_fb_interstitial"));

        InterstitialAdListener adListener = new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {

            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                // Dismissal is the point where the host resumes, matching the no-ad path in
                // showIntertitial.
                activityComm.hendleAdClose();
            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
            }
            @Override
            public void onAdClicked(Ad ad)
            {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        facebookInterstitialAd.setAdListener(adListener);

        facebookInterstitialAd.loadAd();
    }

    public void loadAdmobInterstitialAds()
    {
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId( g.getStoredData("unit_admob_interstitial"));

        admobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            // Closing the AdMob interstitial reports back through the same hendleAdClose as the
            // Facebook path.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                activityComm.hendleAdClose();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        admobInterstitialAd.loadAd(adRequest);
    }

    /**
     * Callbacks the host context must provide: hendleAdClose after an interstitial ends or cannot
     * be shown, handleBannerAdLoad when either banner loads.
     */
    public interface ActivityComm
    {
        public void hendleAdClose();
        public void handleBannerAdLoad();
    }

}
