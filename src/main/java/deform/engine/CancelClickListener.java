/*
 * A dialog button handler that only cancels the dialog whose button was pressed. The dialog's
 * cancel listener then runs, if one is set.
 */
package deform.engine;

import android.content.DialogInterface;

import com.cyrolia.jellify_deforme.StartActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {


    public CancelClickListener(StartActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();

    }
}
