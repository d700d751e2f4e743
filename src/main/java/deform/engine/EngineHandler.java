/*
 * Handler that ignores the contents of each message and asks the edit thread's editor to refresh
 * its render listener, when one is set.
 */
package deform.engine;

import android.os.Handler;
import android.os.Message;

public class EngineHandler extends Handler {

    public EngineHandler(DeformEditor.EditThread thread, DeformEditor editor) {
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        // refresh handler for deform thread
        if (thread.editor.renderListener != null) {
            thread.editor.renderListener.refresh();
        }
    }

    public final DeformEditor.EditThread thread;
}
