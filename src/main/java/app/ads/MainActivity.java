/*
 * Activity that, on creation, keeps itself as the context, opens the ad preferences and checks for
 * ad ids, then sends the app counter when exitEnabled is true. Each back press increments
 * ApiCounter.count before BackPressHandler.handle runs.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    public AdPrefs adConfig;
    public Context context;
    /**
     * Defaults to true, so onCreate sends the counter unless this is changed before
     * sendCounterIfEnabled runs.
     */
    public boolean exitEnabled = true;

    @Override
    public void onBackPressed() {

        ApiCounter.count = ApiCounter.count + 1;
        BackPressHandler.handle();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during setup is printed, and the counter is still sent afterwards.
        try {

            // This must be set before the counter is sent, which passes this field on as the context.
            context = this;

            adConfig = new AdPrefs(this);

            // The check's result is only logged by AdPrefs.
            adConfig.hasAdIds();

            RelativeLayout adViewBanner = findViewById(ViewIds.adViewBanner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCounterIfEnabled();
    }


    /**
     * Sends the counter no matter what exitEnabled is.
     */
    public void sendCounter() {
        ApiCounter.sendAppCount(context);
    }

    public void sendCounterIfEnabled() {
        if (exitEnabled) {
            ApiCounter.sendAppCount(context);
        }
    }
}
