/*
 * Exports on a background thread, as video when the screen is animated and as frames otherwise. It
 * clears sharePath on failure or on an exception, then always sends arg1 101 so the handler
 * dismisses the progress dialog.
 */
package deform.engine;

import android.os.Handler;
import android.os.Message;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.StartActivity;

public class SaveThread extends Thread {

	public final DeformScreen screen;
	public final Handler handler;
	
	public SaveThread(DeformScreen screen, Handler handler) {
		
		this.screen = screen;
		this.handler = handler;
		
	}
	
	@Override
	public void run() {
		
		try {
			
			boolean result;
			if (screen.animated)
				result = StartActivity.deformer.exportVideo(screen.sharePath, handler);
			else
				result = StartActivity.deformer.exportFrames(screen.sharePath, handler);
			if (!result) screen.sharePath = null;
			
		} catch (Exception e) {
			screen.sharePath = null;
		}

		Message msg = handler.obtainMessage();
        msg.arg1 = 101;
        handler.sendMessage(msg);
				
	}
	
}
