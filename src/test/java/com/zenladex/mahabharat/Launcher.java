/*
 * Drives MainActivity in Robolectric by pumping the paused main looper by hand, so that network
 * answers and the ad stubs' posted callbacks get a chance to run on it; MainActivityTest reuses
 * launch and runLooperUntil for the same reason. launch takes the activity through the whole start
 * sequence and then waits until the update check has stored a status_code. open does the same,
 * waits for a unit fetch when that status is "2", prints the dialog, banner views, finish state
 * and preferences, and stops the panel server.
 */
package com.zenladex.mahabharat;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenladex.mahabharat.panelutil.GetData;

import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import panel.PanelServer;

/**
 * The start command, not run by the tests: with the panel server replacement running, the host
 * opens the app as the phone's launcher would, presses back once and prints what a person sees.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    static MainActivity launch() throws InterruptedException
    {
        // visible() attaches the window, so isShown on the banner container reflects the real view
        // state.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // The update check stores status_code, so its presence marks the answer as handled; after
        // five seconds launch returns anyway, and callers find out from their own assertions
        // whether the answer came.
        runLooperUntil(() -> new GetData(activity).checkKey("status_code"));
        return activity;
    }

    // The main looper is paused: run it until done, for five seconds at most, as Volley answers from its own threads.
    static void runLooperUntil(BooleanSupplier done) throws InterruptedException
    {
        // done is checked before each sleep: 100 rounds of 50 ms make the five-second cap, and a
        // condition that is already true skips straight to the final idle.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // This idle runs tasks posted during the round that made done true, and it also runs when
        // the cap is hit, so callers must still check their condition afterwards.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void open() throws Exception
    {
        HttpServer panel = PanelServer.start(PanelServer.load(PanelServer.DATA_FILE));
        try {
            MainActivity activity = launch();
            GetData g = new GetData(activity);
            // A "2" means the posted update_code was out of date, so printing waits until an
            // update_code has been stored.
            if (g.getStoredData("status_code").equals("2")) {
                runLooperUntil(() -> g.checkKey("update_code"));
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println(dialog == null ? "No dialog"
                    : "Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            ViewGroup container = activity.findViewById(R.id.banner_container);
            System.out.println("Banner container shows: " + container.isShown());
            for (int i = 0; i < container.getChildCount(); i++) {
                // The cast holds only because both ad stubs extend TextView and show their ID as
                // text; any other child view would throw ClassCastException.
                System.out.println("  ad view " + container.getChildAt(i).getClass().getName() + ": " + ((TextView) container.getChildAt(i)).getText());
            }
            activity.onBackPressed();
            // Back only asks for the interstitial, and its close arrives as a posted callback, so
            // finishing needs the looper pumped.
            runLooperUntil(activity::isFinishing);
            System.out.println("Back pressed; finished: " + activity.isFinishing());
            // The TreeMap sorts the keys, so the printed preferences come out in the same order on
            // every run.
            System.out.println("MyPrefs: " + new TreeMap<>(activity.getSharedPreferences(GetData.MyPREFERENCES, 0).getAll()));
        } finally {
            // Stopping in finally frees port 8765 for the next run even when a step throws.
            panel.stop(0);
        }
    }
}
