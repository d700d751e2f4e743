/*
 * Worker thread that exports a JPEG to screen.sharePath and then sends arg1 101 to saveHandler,
 * whatever the outcome.
 */
package deform.engine;

import android.os.Handler;
import android.os.Message;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.StartActivity;

public class ScreenProcessingThread extends Thread {

    public final Handler saveHandler;
    public final DeformScreen screen;

    public ScreenProcessingThread(DeformScreen screen, Handler handler) {
        this.screen = screen;
        saveHandler = handler;
    }

    @Override
    public void run() {

        try {
            // Failure is reported only by setting sharePath to null, so the receiver must check
            // sharePath to tell success from failure.
            if (!StartActivity.deformer.exportJpeg(screen.sharePath)) {
                screen.sharePath = null;
            }

        } catch (Exception e) {
            screen.sharePath = null;
        }

        Message msg = saveHandler.obtainMessage();
        msg.arg1 = 101; //complete saving and can go ahead
        saveHandler.sendMessage(msg);
    }
}
