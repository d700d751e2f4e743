/*
 * A progress dialog whose back press, after the normal dismissal, sets the shared deformer's
 * cancelled flag, which SaveProgressHandler reads and resets.
 */
package deform.engine;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.StartActivity;

public class CancelDialog extends ProgressDialog {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StartActivity.deformer.cancelled = true;
	}

	public CancelDialog(DeformScreen screen, Context context) {
		super(context);
	}
	
}
