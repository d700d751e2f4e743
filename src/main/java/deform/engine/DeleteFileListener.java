/*
 * A confirmation-button handler that deletes the project file at a list position, then removes
 * that entry from the activity's adapter. Any exception is printed rather than rethrown.
 */
package deform.engine;

import android.content.DialogInterface;

import com.cyrolia.jellify_deforme.StartActivity;

import java.io.File;

public class DeleteFileListener implements DialogInterface.OnClickListener {

    public final StartActivity activity;
    public final int position;

    public DeleteFileListener(StartActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        try {
            // The adapter item must be a String path. Anything else throws a ClassCastException
            // into the catch before the file or the list changes.
            File fd = new File((String) activity.adapter.getItem(position));
            fd.delete();
            activity.adapter.removeItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
