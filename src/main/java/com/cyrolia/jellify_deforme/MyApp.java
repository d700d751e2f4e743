/*
 * Keeps the Application instance in a static field, set in onCreate, for code that has no Context.
 */
package com.cyrolia.jellify_deforme;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application {
    public static Context appContext;
    @Override
    public void onCreate() {
        super.onCreate();
        appContext     = this;
    }
}
