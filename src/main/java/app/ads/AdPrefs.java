/*
 * Reads ad unit ids from the private preferences file "sp_adv" and reports, with a log line either
 * way, whether the app, banner and interstitial ids are all present and non-empty.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.network.DebugSettings;

public class AdPrefs {

    public SharedPreferences prefs;

    public AdPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app; every AdPrefs instance opens the same "sp_adv"
        // file, so they share stored values.
        prefs = context.getSharedPreferences("sp_adv", Context.MODE_PRIVATE);
    }

    public boolean hasAdIds() {


        // All three keys must be present and non-empty. A missing key reads as the default "" and
        // fails the emptiness test, so any absent or empty id makes the result false.
        if (prefs.contains("adv_app_id") && !(prefs.getString("adv_app_id", "").equals("")) && !(prefs.getString("adv_banner_id", "").equals("")) &&
                !(prefs.getString("adv_inter_id", "").equals("")) && prefs.contains("adv_banner_id") && prefs.contains("adv_inter_id") && !(prefs.getString("adv_app_id", "").equals(null)) && !(prefs.getString("adv_banner_id", "").equals(null)) &&
                !(prefs.getString("adv_inter_id", "").equals(null))) {
            DebugSettings.logInfo("Tag", "isContains" + " True ");
            return true;
        }

        DebugSettings.logInfo("Tag", "isContains" + " False ");
        return false;
    }
}
