/*
 * A Runnable that calls SpleshActivity.checkPermissionsAndStart with the activity given at
 * construction, so it can be posted for later execution.
 */
package deform.engine;

import com.cyrolia.jellify_deforme.SpleshActivity;

public class SplashRunnable implements Runnable {

    public final SpleshActivity activity;

    public SplashRunnable(SpleshActivity splashActivity) {
        activity = splashActivity;
    }

    @Override
    public void run() {
        SpleshActivity.checkPermissionsAndStart(activity);
    }
}
