/*
 * Click listener that only dismisses the dialog it was built with; the activity argument is
 * accepted but not stored.
 */
package deform.engine;

import android.app.Dialog;
import android.view.View;

import com.cyrolia.jellify_deforme.StartActivity;

public class DismissListener implements View.OnClickListener 
{
	public final Dialog dialog;
	
	public DismissListener(StartActivity activity,Dialog dialog) 
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		dialog.dismiss();
	}
}
