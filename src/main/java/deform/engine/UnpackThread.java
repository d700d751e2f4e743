/*
 * Loads a saved deformation from path through the shared deformer on a background thread, then
 * reports completion with one empty message.
 */
package deform.engine;

import android.os.Handler;

import com.cyrolia.jellify_deforme.StartActivity;

public class UnpackThread extends Thread 
{
	public final Handler handler;
	public final StartActivity activity;
	public final String path;
	
	public UnpackThread(StartActivity activity,String path,Handler handler)
	{
		this.activity = activity;
		this.path = path;
		this.handler = handler;
	}	
	
	@Override
	public void run() 
	{
		try
		{
			StartActivity.deformer.loadDeformation(path);
			// busy becomes true only when loadDeformation returns without throwing, and the
			// handler reads that as success.
			activity.busy = true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	}
}
