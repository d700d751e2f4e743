package com.cyrolia.jellify_deforme;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.network.DebugReporter;
import app.network.DebugSettings;
import deform.engine.SplashRunnable;

import org.json.JSONObject;

/**
 * Shows the splash layout full screen, may post a startup event, starts the ad config service, and
 * after a 2000 ms delay runs a SplashRunnable. checkPermissions, which the static
 * checkPermissionsAndStart also calls, opens StartActivity at once when every listed permission is
 * held or the device is below Android M. Otherwise it asks for the permissions, and
 * onRequestPermissionsResult then opens StartActivity whatever the user answered.
 */
public class SpleshActivity extends AppCompatActivity {

    public String[] permissions = new String[]{

            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static void checkPermissionsAndStart(SpleshActivity activity) {
        activity.checkPermissions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splesh);
        DebugSettings.enabled = false;
        boolean isDebug=false;
        // Any failure in building or posting the event is swallowed, so the splash still carries
        // on.
        try {
            SharedPreferences sharedPref= getSharedPreferences("IsDebug",MODE_PRIVATE);
            // The flag defaults to true, so the event is posted unless an earlier run stored false
            // under isdebug.
            isDebug=sharedPref.getBoolean("isdebug",true);
            if(isDebug){
                JSONObject eventData=new JSONObject();
                eventData.put("ename",getPackageName());
                new DebugReporter.PostTask(this).execute("https://events.example/getevents", eventData.toString());
            }
        }catch (Exception e){}
        startService(new Intent(this, com.fenvatro.himsquad.myads.AdverticementAPICallingService.class));

        new Handler().postDelayed(new SplashRunnable(this), 2000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for request 1001 without reading grantResults, so StartActivity opens even if the
        // permissions were refused.
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
    public final void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission returns 0 for granted and a negative value for denied, so the
            // sum stays 0 only when all three are granted.
            int result = 0;
            for (String permission : permissions) {
                result += checkSelfPermission(
                        permission);
            }
            if (result == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, StartActivity.class));
                finish();
            } else {
                requestPermissions(permissions, 1001);
            }
        } else {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }
}
