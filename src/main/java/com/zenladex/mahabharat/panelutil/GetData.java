/*
 * Keeps app settings and ad unit ids in a private shared preferences file and refreshes them from
 * a server with Volley POST requests. checkUpdate sends the package name, app version and stored
 * update_code, saves the returned status_code, and either stores update text (status 1) or calls
 * setNewUnit (status 2), which drops every unit_ key and stores the new unit ids the server lists.
 * getStoredData and checkKey are the read side, used by AdsManager to pick ad units. The splash
 * screen gets one callback once an update response has been parsed.
 */
package com.zenladex.mahabharat.panelutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenladex.mahabharat.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetData
{
    /**
     * Every GetData instance opens this same preferences file, so values saved by one are seen by
     * the AdsManager's own instance.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    private RequestQueue MyRequestQueue;
    private StringRequest MyStringRequest;
    private Context context;
    private String url;
    private String versionName;
    private String unitVersion;
    String flag="0";
    private SharedPreferences sharedpreferences;
    /**
     * One editor is shared by both request callbacks; nothing is written to disk until commit is
     * called on it.
     */
    SharedPreferences.Editor editor;
    private splashScreeenCommu splashScreeenCommuRef;


    /**
     * This constructor leaves splashScreeenCommuRef unset, so checkUpdate relies on the
     * two-argument constructor.
     */
    public GetData(Context context)
    {
        this.context = context;

        sharedpreferences = this.context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

    }

    // Used by the splash screen, which receives the update check callback
    public GetData(Context context,int withCallback)
    {
        this.context = context;

        sharedpreferences = this.context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        splashScreeenCommuRef = (splashScreeenCommu) this.context;
    }

    /**
     * The POST parameters are built in getParams from fields set here, so url, versionName and
     * unitVersion must be assigned before the request is queued.
     */
    public void checkUpdate()
    {
        url=context.getString(R.string.check_update);

        unitVersion=getStoredData("update_code");

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = pInfo.versionName;

        final RequestQueue queue = MyRequestQueue = Volley.newRequestQueue(context);

        MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();

                try
                {
                    JSONObject responseJson = new JSONObject(response);

                    // status_code is saved before the switch, so the caller can read it from
                    // preferences in its callback.
                    editor.putString("status_code", responseJson.getString("status_code"));
                    editor.commit();
                    Log.d("__EEE status_code",responseJson.getString("status_code"));

                    // Example: a response with status_code "2" makes parseInt return 2 and runs
                    // setNewUnit; any code other than 1 or 2 only keeps the saved status_code.
                    switch (Integer.parseInt(responseJson.getString("status_code")))
                    {
                        case 1:
                            editor.putString("update_title", responseJson.getString("update_title"));
                            editor.putString("update_text", responseJson.getString("update_text"));
                            editor.commit();
                            break;
                        case 2:
                            setNewUnit();
                            break;
                    }
                    // setNewUnit only queues its request, so this callback can run before the new
                    // unit ids are stored.
                    splashScreeenCommuRef.handleCheckUpdateResponse();

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the callback is not made and no preferences change.
                queue.stop();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("pkg_name",context.getPackageName());
                MyData.put("version",versionName);
                // On first run no update_code is stored, so "-1" from getStoredData is sent.
                MyData.put("update_code",unitVersion);

                Log.d("__EEE pkg_name",context.getPackageName());
                Log.d("__EEE version",versionName);
                Log.d("__EEE update_code",unitVersion);
                return MyData;
            }
        };
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Requests the current unit ids for this package and replaces the stored unit_ entries with
     * them.
     */
    public void setNewUnit()
    {

        // The removals stay pending on the shared editor and are written by the first commit in
        // the response handler.
        for (Map.Entry<String, ?> entry : sharedpreferences.getAll().entrySet())
        {
            if(entry.getKey().startsWith("unit_")) {
                editor.remove(entry.getKey());
            }
        }

        String url = context.getString(R.string.get_unit);
        final RequestQueue unitQueue = Volley.newRequestQueue(context);

       StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                unitQueue.stop();

                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Only status 1 stores values; the server's update_code is saved so the next
                    // checkUpdate reports which unit set is in use.
                    switch (Integer.parseInt(responseJson.getString("status_code"))) {
                        case 1:
                            editor.putString("update_code", responseJson.getString("update_code"));
                            editor.commit();
                            JSONArray unitIds = responseJson.getJSONArray("unit_ids");

                            for (int i = 0; i < unitIds.length(); i++) {
                                JSONObject eachObject = unitIds.getJSONObject(i);
                                // Each entry is stored under its own unit_name, such as the
                                // unit_fb_banner key that AdsManager checks.
                                editor.putString(eachObject.getString("unit_name"), eachObject.getString("unit_value"));
                                editor.commit();
                            }
                    }
                    editor.commit();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                unitQueue.stop();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("pkg_name",context.getPackageName());
                return MyData;
            }
        };
        unitQueue.add(MyStringRequest);
    }


    /**
     * Returns "-1" for a missing key; for example getStoredData("update_code") is "-1" until
     * setNewUnit has stored one.
     */
    public String getStoredData(String unitKey)
    {
        String data="-1";
        if(sharedpreferences.contains(unitKey))
        {
            data = sharedpreferences.getString(unitKey, "-1");
        }
        return data;
    }

    /**
     * Only tests for presence, so a stored empty value still counts as an available key.
     */
    public boolean checkKey(String unitKey)
    {
        return sharedpreferences.contains(unitKey);
    }

    /**
     * Implemented by the context passed to the two-argument constructor and called after a
     * check-update response is parsed.
     */
    public interface splashScreeenCommu
    {
        public void handleCheckUpdateResponse();
    }
}
