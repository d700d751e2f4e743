/*
 * Worker thread that writes a bitmap to filePath through the shared deformer's exportImage. It
 * reports the outcome to handler in arg1: 101 on success, and 1000 when exportImage returns false
 * or throws.
 */
package deform.engine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.StartActivity;

public class SaveImageThread extends Thread {

    public final String filePath;
    public final Bitmap bitmap;
    /**
     * Passed to exportImage unchanged; this thread never reads it.
     */
    public final int[] progress;
    public final Handler handler;

    public SaveImageThread(DeformScreen screen, String path, Bitmap image, int[] progress, Handler resultHandler) {
        filePath = path;
        bitmap = image;
        this.progress = progress;
        handler = resultHandler;
    }

    @Override
    public void run() {
        try {
            if (!StartActivity.deformer.exportImage(filePath, bitmap, progress)) {
                Message msg = handler.obtainMessage();
                msg.arg1 = 1000; //set error
                handler.sendMessage(msg);
                return;
            }
            Message msg = handler.obtainMessage();
            msg.arg1 = 101; //complete saving and can go ahead
            // Each path through run sends one message, so the receiver can close its progress UI
            // when that message arrives.
            handler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = handler.obtainMessage();
            msg.arg1 = 1000; //set error
            handler.sendMessage(msg);
        }
    }
}
