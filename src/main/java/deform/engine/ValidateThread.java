/*
 * Exports a JPEG to activity.sharePath on a worker thread. sharePath is cleared when exportJpeg
 * returns false or throws, and the handler is then sent arg1 = 101.
 */
package deform.engine;

import android.os.Handler;
import android.os.Message;

import com.cyrolia.jellify_deforme.StartActivity;

public class ValidateThread extends Thread {

    public final StartActivity activity;
    public final Handler handler;

    public ValidateThread(StartActivity mainActivity, Handler localHandler) {
        activity = mainActivity;
        handler = localHandler;
    }

    @Override
    public void run() {
        try {
            if (!StartActivity.deformer.exportJpeg(activity.sharePath)) {
                activity.sharePath = null;
            }
        } catch (Exception ex) {
            activity.sharePath = null;
        }

        // Posted after success and after failure. 101 exceeds 100, the range ShareHandler treats
        // as progress.
        Message msg = handler.obtainMessage();
        msg.arg1 = 101;
        handler.sendMessage(msg);
    }

}
