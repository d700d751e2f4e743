/*
 * Runs an export on a worker thread and then notifies the given handler. Video or frame export is
 * chosen from activity.useVideo, and the output goes to activity.sharePath. sharePath is set to
 * null when the export returns false or throws, so the receiver can tell that no file exists.
 */
package deform.engine;

import android.os.Handler;
import android.os.Message;

import com.cyrolia.jellify_deforme.StartActivity;

public class ActivationCheckThread extends Thread {

    public final StartActivity activity;
    public final Handler handler;

    public ActivationCheckThread(StartActivity mainActivity, Handler localHandler) {
        activity = mainActivity;
        handler = localHandler;
    }

    @Override
    public void run() {
        try {
            boolean res = false;
            if (activity.useVideo) {
                // res is true when the export returned false, and only then is the path cleared.
                res = !StartActivity.deformer.exportVideo(activity.sharePath, handler);
            } else
                res = !StartActivity.deformer.exportFrames(activity.sharePath, handler);

            if (res)
                activity.sharePath = null;
        } catch (Exception ex) {
            activity.sharePath = null;
        }
        // Posted after success and after failure. arg1 = 101 is above 100, the range ShareHandler
        // treats as progress.
        Message msg = handler.obtainMessage();
        msg.arg1 = 101;
        handler.sendMessage(msg);
    }

}
