/*
 * Completes a load like LoadResultHandler: it dismisses the progress dialog and opens DeformScreen
 * when busy is true, but shows no toast on failure.
 */
package deform.engine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.R;
import com.cyrolia.jellify_deforme.StartActivity;

// quiet: no toast on error
public class QuietLoadHandler extends Handler 
{
	public final ProgressDialog dialog;
	public final StartActivity activity;
	
	public QuietLoadHandler(StartActivity activity,ProgressDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		// Dismissal and navigation share one try, so an exception from dismiss also skips opening
		// DeformScreen.
		try
		{
			dialog.dismiss();
			if (activity.busy)
			{
				Intent myIntent = new Intent(activity, DeformScreen.class);		
				activity.startActivity(myIntent);
			}
			else
			{
				activity.getString(R.string.cantload);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
