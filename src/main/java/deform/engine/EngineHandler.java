package deform.engine;

import android.os.Handler;
import android.os.Message;

/**
 * Turns messages from the edit thread into display refreshes.
 */
public class EngineHandler extends Handler {

    public EngineHandler(DeformEditor.EditThread thread, DeformEditor editor) {
        callback = thread;
    }

    @Override
    public void handleMessage(Message mesg) {
        // refresh handler for deform thread
        if (callback.editor.renderListener != null) {
            callback.editor.renderListener.refresh();
        }
    }

    public final DeformEditor.EditThread callback;
}
