/*
 * Loads two thumbnail bitmaps for each project path on a background thread. It stores them in the
 * adapter under the adapter's lock, then sends an empty message after each path so a handler can
 * refresh the list.
 */
package deform.engine;

import android.graphics.Bitmap;
import android.os.Handler;

import com.cyrolia.jellify_deforme.StartActivity;

public class BitmapLoadThread extends Thread 
{
	public final StartActivity.ProjectAdapter adapter;
	public final Handler handler;
	
	public BitmapLoadThread(StartActivity.ProjectAdapter adapter,Handler handler) 
	{
		this.adapter = adapter;
		this.handler = handler;
	}
	
	@Override
	public void run() 
	{
		int count = adapter.paths.size();
		for (int i=0;i<count;i++)
		{
			try 
			{
				Bitmap[] bitmaps = new Bitmap[2];
				DeformEditor.loadBitmaps(adapter.paths.get(i), bitmaps);
				synchronized (adapter) 
				{
					// Project i owns thumbnail slots 2i and 2i+1; for example, project 3 fills
					// slots 6 and 7.
					adapter.thumbnails.set(i*2, bitmaps[0]);
					adapter.thumbnails.set(i*2+1, bitmaps[1]);
				}
			}
			catch (Exception e) 
			{
			}
			catch (OutOfMemoryError e) 
			{
			}
			// Sent after each path, including one whose load threw, so every path yields one
			// refresh.
			handler.sendEmptyMessage(0);
		}		
	}
}
