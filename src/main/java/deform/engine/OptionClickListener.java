/*
 * A click handler for a project option. It passes the activity and the stored list position to
 * StartActivity.requestDeleteProject, then dismisses the dialog that holds the option.
 */
package deform.engine;

import android.app.Dialog;
import android.view.View;

import com.cyrolia.jellify_deforme.StartActivity;

public class OptionClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final int position;
    public final StartActivity activity;

    public OptionClickListener(StartActivity activity, int position, Dialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        StartActivity.requestDeleteProject(activity, position);
        dialog.dismiss();
    }
}
