/*
 * Button listener that, for any button, cancels its dialog, sets StartActivity's refresh flag,
 * calls saveAsNew on the static deformer, and then passes the stored screen to
 * DeformScreen.onDiscardDialog.
 */
package deform.engine;

import android.content.DialogInterface;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.StartActivity;

public class DialogDiscardListener implements DialogInterface.OnClickListener {

    public final DeformScreen screen;

    public DialogDiscardListener(DeformScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        StartActivity.needsRefresh = true;
        StartActivity.deformer.saveAsNew();
        DeformScreen.onDiscardDialog(screen);
    }
}
