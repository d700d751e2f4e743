/*
 * Runs when a load finishes: it dismisses the progress dialog, then opens DeformScreen if the
 * activity's busy flag reports success, otherwise it shows the cantload toast. Separate try blocks
 * let a failed dismiss still show the result.
 */
package deform.engine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.R;
import com.cyrolia.jellify_deforme.StartActivity;

public class LoadResultHandler extends Handler 
{
	public final ProgressDialog dialog;
	public final StartActivity activity;
	
	public LoadResultHandler(StartActivity activity,ProgressDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		try
		{
			dialog.dismiss();
		}
		catch (Exception e ) 
		{
			e.printStackTrace();
		}			
		try
		{		
			// LoadThread and UnpackThread set busy before sending the message that triggers this.
			if (activity.busy)
			{
				Intent myIntent = new Intent(activity, DeformScreen.class);		
				activity.startActivity(myIntent);
			}
			else
			{				
				Toast.makeText(activity, activity.getString(R.string.cantload),Toast.LENGTH_SHORT).show();				
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}	
}
