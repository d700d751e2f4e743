package com.fenvatro.himsquad.myads;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import app.ads.ApiCounter;
import app.network.DebugSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches ad configuration on each start command and saves it to the sp_adv preferences.
 * onStartCommand calls getAppDetail, which starts a ConfigFetchTask only when the network is up.
 * The task's doInBackground reads a response and decides whether it succeeded. onPostExecute then
 * runs on the main thread, stores the ad IDs on success, and stops the service.
 */
public class AdverticementAPICallingService extends Service {

    public Context appContext;

    public void getAppDetail() {
        appContext = getApplicationContext();
        if (ApiCounter.isNetworkAvailable(appContext)) {
            AdverticementAPICallingService.ConfigFetchTask myTask = new AdverticementAPICallingService.ConfigFetchTask();
            String[] taskParams = new String[]{"getAppDetail", "AppID", ApiCounter.version};
            myTask.execute(taskParams);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getAppDetail();
        // The system does not restart the service if it is killed before the fetch ends.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Raw AsyncTask whose fields carry the parsed reply from the background step to onPostExecute.
     */
    public class ConfigFetchTask extends AsyncTask {
        public String response = "";
        public JSONObject jsonObject;

        @Override
        public Object doInBackground(Object[] params) {
            String[] taskParams = (String[]) params;

            try {
                response = ApiCounter.getPlaceholder();
                DebugSettings.log("response", "RESPONSE " + response);
                // The error marker or the NetworkException text means failure, so jsonObject stays
                // unset.
                if (response.contains("[{'Error':'Error'}]") || response.equals("NetworkException")) {
                    return false;
                }
                jsonObject = new JSONObject(response);
                // Both outcomes of the Message check return true, so any reply that parses as JSON
                // counts as success.
                if (!jsonObject.getString("Message").equals("")) {

                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPostExecute(Object result) {
            // A true result always comes after jsonObject has been assigned, so it is not null
            // here.
            if ((Boolean) result) {
                try {
                    // Data is read as text and parsed again into its own object.
                    JSONObject dataJson = new JSONObject(jsonObject.getString("Data"));
                    SharedPreferences prefs = appContext.getSharedPreferences("sp_adv", MODE_PRIVATE);
                    String app_id = dataJson.getString("UnitID");
                    String banner_id = dataJson.getString("BannerID");
                    String inter_id = dataJson.getString("IntrustrialID");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("adv_app_id", app_id);
                    editor.putString("adv_banner_id", banner_id);
                    editor.putString("adv_inter_id", inter_id);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs on success and failure alike, ending the service after each completed fetch.
            stopSelf();
        }
    }
}
