/*
 * Keeps the StartActivity it is given while serving as an ExitDialog listener. The class adds no
 * methods of its own.
 */
package deform.engine;

import app.ads.ExitDialog;

import com.cyrolia.jellify_deforme.StartActivity;

public class ActivityCallback implements ExitDialog.ExitListener {

    public final StartActivity activity;

    public ActivityCallback(StartActivity mainActivity) {
        activity = mainActivity;
    }

}
