/*
 * A progress dialog that, after the normal back handling, sets the shared deformer's cancelled
 * flag. ShareHandler reads that flag so the share is not sent when the export finishes.
 */
package deform.engine;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyrolia.jellify_deforme.StartActivity;

public class CancellableProgressDialog extends ProgressDialog
{
    public CancellableProgressDialog(ShareChooser shareChooser, Context context)
    {
        super(context);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        StartActivity.deformer.cancelled = true;
    }
}
