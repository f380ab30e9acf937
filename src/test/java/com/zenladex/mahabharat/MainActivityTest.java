/*
 * Robolectric tests of MainActivity's update check, unit fetch, banner fallback and back handling,
 * each run against a fresh PanelServer loaded from the shared data file. Each test sets up the
 * shared preferences that GetData reads, and sometimes the panel data or the network state, then
 * calls Launcher.launch. It then asserts on the stored preferences, the dialog and the banner
 * container. Panel data keys carry the PKG prefix while preference keys are bare, so expected
 * values are read from the panel data with the prefix added.
 */
package com.zenladex.mahabharat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenladex.mahabharat.panelutil.AdsManager;
import com.zenladex.mahabharat.panelutil.GetData;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The panel looks keys up as pkg_name plus a dot, so this must equal the package name the app
     * posts, with the trailing dot.
     */
    static final String PKG = "com.zenladex.mahabharat.";
    Properties data;
    HttpServer panel;
    SharedPreferences prefs;

    @Before
    public void startPanel() throws Exception
    {
        // Loaded fresh for each test, so one test's setProperty or remove never reaches another
        // test's server.
        data = PanelServer.load(PanelServer.DATA_FILE);
        panel = PanelServer.start(data);
        // Robolectric gives each test a new application, so these preferences start empty.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(GetData.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    @After
    public void stopPanel()
    {
        // Stopping frees port 8765 so that the next @Before can bind it again.
        panel.stop(0);
    }

    // Stores what an earlier start got from the panel, so that this start's check answers "0".
    void storeFromPanel(String... keys)
    {
        // update_code is always copied because the panel compares it; each listed key is stored
        // under its bare name, e.g. unit_fb_banner taken from
        // com.zenladex.mahabharat.unit_fb_banner.
        SharedPreferences.Editor editor = prefs.edit().putString("update_code", data.getProperty(PKG + "update_code"));
        for (String key : keys) {
            editor.putString(key, data.getProperty(PKG + key));
        }
        // commit writes synchronously, so the values are present before launch reads them.
        editor.commit();
    }

    boolean unitStored()
    {
        return prefs.getAll().keySet().stream().anyMatch(key -> key.startsWith("unit_"));
    }

    @Test
    public void updateCheckShowsANewerVersion() throws Exception
    {
        // The panel answers "1" for any version other than the posted one; the other tests rely on
        // the data file's version matching what the app posts.
        data.setProperty(PKG + "version", "2.0");
        Launcher.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(data.getProperty(PKG + "update_title"), shadowOf(dialog).getTitle().toString());
        assertEquals(data.getProperty(PKG + "update_text"), shadowOf(dialog).getMessage().toString());
        assertEquals("1", prefs.getString("status_code", null));
    }

    @Test
    public void newUnitCodeReplacesTheStoredUnitsOnce() throws Exception
    {
        // A stored "1" differs from the panel's update_code, so the check answers "2"; unit_old
        // stands for a unit left from an older set.
        prefs.edit().putString("update_code", "1").putString("unit_old", "1_1").commit();
        Launcher.launch();
        // "3" is the panel's update_code, which is stored once the unit fetch has been handled.
        Launcher.runLooperUntil(() -> "3".equals(prefs.getString("update_code", null)));

        assertEquals("2", prefs.getString("status_code", null));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The old unit is removed, not kept alongside the new set.
        assertFalse(prefs.contains("unit_old"));
        for (String unit : new String[] {"unit_fb_banner", "unit_admob_banner", "unit_fb_interstitial", "unit_admob_interstitial"}) {
            assertEquals(data.getProperty(PKG + unit), prefs.getString(unit, null));
        }

        // The next start posts the stored code and is told nothing changed.
        prefs.edit().remove("status_code").commit();
        Launcher.launch();
        // The stored "3" now matches the panel's code, so the answer is "0" and no second
        // replacement follows.
        assertEquals("0", prefs.getString("status_code", null));
    }

    @Test
    public void unitAnswerOtherThanOneLeavesNoUnits() throws Exception
    {
        // With no update_code in the panel data, getUnit answers "0", while the check still
        // answers "2" as long as the app posts some update_code, since null equals none.
        data.remove(PKG + "update_code");
        prefs.edit().putString("unit_old", "1_1").commit();
        Launcher.launch();
        Launcher.runLooperUntil(() -> !unitStored());

        assertEquals("2", prefs.getString("status_code", null));
        assertFalse(unitStored());
        assertFalse(prefs.contains("update_code"));
    }

    @Test
    public void bannerShowsFacebookFirst() throws Exception
    {
        storeFromPanel("unit_fb_banner", "unit_admob_banner");
        LinearLayout container = Launcher.launch().findViewById(R.id.banner_container);

        assertEquals(View.VISIBLE, container.getVisibility());
        // A single child shows that no AdMob view was added when the Facebook banner loaded.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(data.getProperty(PKG + "unit_fb_banner"), ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void facebookBannerErrorFallsBackToAdmob() throws Exception
    {
        storeFromPanel("unit_admob_banner");
        // An empty placement ID fails the Facebook stub's digits_digits check, which forces the
        // error path.
        prefs.edit().putString("unit_fb_banner", "").commit();
        LinearLayout container = Launcher.launch().findViewById(R.id.banner_container);

        assertEquals(View.VISIBLE, container.getVisibility());
        // The test expects the failed Facebook view to stay at index 0, with the AdMob view added
        // after it.
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(1) instanceof com.google.android.gms.ads.AdView);
        assertEquals(data.getProperty(PKG + "unit_admob_banner"), ((TextView) container.getChildAt(1)).getText().toString());
    }

    @Test
    public void noNetworkHidesTheBannerAndBackFinishesAtOnce() throws Exception
    {
        storeFromPanel("unit_fb_banner", "unit_fb_interstitial");
        // With no active network info, the ads get no connection, so no load is ever attempted.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = Launcher.launch();
        LinearLayout container = activity.findViewById(R.id.banner_container);

        // GONE with no children: the container is never filled, not just hidden.
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        activity.onBackPressed();
        // No looper idle is needed, because back finishes synchronously when nothing is shown.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsTheInterstitialAndFinishesWhenItCloses() throws Exception
    {
        storeFromPanel("unit_fb_interstitial");
        MainActivity activity = Launcher.launch();

        activity.onBackPressed();
        // Not finishing yet, because the stub posts its open and close callbacks; one idle runs
        // them.
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNoInterstitialLoadedFinishesAtOnce() throws Exception
    {
        storeFromPanel();
        // storeFromPanel() with no keys stores only update_code; an ID not of the digits_digits
        // form makes the interstitial load fail, so nothing is loaded when back is pressed.
        prefs.edit().putString("unit_fb_interstitial", "not-a-placement").commit();
        MainActivity activity = Launcher.launch();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedDataAndNetworkCheck()
    {
        Context context = RuntimeEnvironment.getApplication();
        GetData g = new GetData(context);
        // An absent key reads as "-1", so a comparison with "1" or "2" matches neither.
        assertEquals("-1", g.getStoredData("update_code"));
        assertFalse(g.checkKey("update_code"));

        // Any active network counts, even one still connecting.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(AdsManager.isNetworkConnected(context));
    }
}
