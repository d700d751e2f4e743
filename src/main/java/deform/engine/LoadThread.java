/*
 * Loads the image at path through the shared deformer off the UI thread and stores the boolean
 * result in the activity's busy flag. It then sends one empty message to the handler whether or
 * not loading succeeded.
 */
package deform.engine;

import android.os.Handler;

import com.cyrolia.jellify_deforme.StartActivity;

public class LoadThread extends Thread 
{
	public final Handler handler;
	public final StartActivity activity;
	public final String path;
	
	public LoadThread(StartActivity activity,String path,Handler handler)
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
			activity.busy = StartActivity.deformer.loadImage(path);
		}
		catch (Exception e) 
		{
			// On an exception, busy keeps its earlier value.
			e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	}
}
