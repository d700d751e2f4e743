/*
 * Click listener bound to one project index: it asks StartActivity to share that project, then
 * dismisses the dialog it was built with.
 */
package deform.engine;

import android.app.Dialog;
import android.view.View;

import com.cyrolia.jellify_deforme.StartActivity;

public class SelectAndDismissListener implements View.OnClickListener 
{
	public final Dialog dialog;
	public final StartActivity activity;
	public final int index;
	
	public SelectAndDismissListener(StartActivity activity,int index,Dialog dialog) 
	{
		this.activity = activity;
		this.index = index;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		StartActivity.requestShareProject(activity, index);        		
        dialog.dismiss();
	}
}
