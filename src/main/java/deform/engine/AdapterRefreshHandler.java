/*
 * Refreshes the project list adapter whenever any message reaches this handler; the message's
 * contents are ignored.
 */
package deform.engine;

import android.os.Handler;
import android.os.Message;

import com.cyrolia.jellify_deforme.StartActivity;

public class AdapterRefreshHandler extends Handler 
{
	public final StartActivity.ProjectAdapter adapter;
	
	public AdapterRefreshHandler(StartActivity.ProjectAdapter adapter) 
	{
		this.adapter = adapter;
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		adapter.notifyDataSetChanged();
	}
}
