/*
 * Timer task that calls the editor's refreshDeformation each time it fires.
 */
package deform.engine;

import java.util.TimerTask;

public class RefreshTask extends TimerTask{
	
	public DeformEditor engine;
	public RefreshTask(DeformEditor editor) {
		engine = editor;
	}
	
	@Override
	public void run() {
		engine.refreshDeformation();
	}
}
