/*
 * Launch screen that, on create, starts an update check through GetData and begins loading ads
 * through AdsManager; both report back later through the callback interfaces this activity
 * implements. The update callback takes the check's result from GetData's stored data rather than
 * from arguments. When status_code is "1" it shows the stored update title and text in a dialog. A
 * loaded banner makes its container visible, and the activity finishes only from the ad manager's
 * close callback.
 */
package com.zenladex.mahabharat;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenladex.mahabharat.panelutil.AdsManager;
import com.zenladex.mahabharat.panelutil.GetData;

/**
 * The launcher activity: checks for an update, shows the banner and an interstitial on leaving.
 */
public class MainActivity extends Activity implements GetData.splashScreeenCommu, AdsManager.ActivityComm
{
    LinearLayout bannerContainer;
    AdsManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bannerContainer = findViewById(R.id.banner_container);

        new GetData(this, 1).checkUpdate();
        adsManager = new AdsManager(this, bannerContainer);
        adsManager.loadInterstitial();
    }

    @Override
    public void handleCheckUpdateResponse()
    {
        GetData g = new GetData(this);
        if (g.getStoredData("status_code").equals("1"))
        {
            new AlertDialog.Builder(this)
                    .setTitle(g.getStoredData("update_title"))
                    .setMessage(g.getStoredData("update_text"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void handleBannerAdLoad()
    {
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
        // Leaving out super keeps back from finishing the activity here, so finishing waits for
        // hendleAdClose.
        adsManager.showIntertitial();
    }

    @Override
    public void hendleAdClose()
    {
        finish();
    }
}
