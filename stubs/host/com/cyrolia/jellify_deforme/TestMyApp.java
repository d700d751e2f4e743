// Stand-in for the device around the app: Robolectric starts this in place of MyApp, with external
// storage mounted as on a device. Each test gets new app folders while FileProvider keeps the
// folders it read first in a static cache, so the cache starts empty as in a new process.
package com.cyrolia.jellify_deforme;

import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        super.onCreate();
    }
}
