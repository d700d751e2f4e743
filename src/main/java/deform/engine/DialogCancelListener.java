/*
 * Button listener that cancels its dialog and then passes the stored screen to
 * DeformScreen.onCancelDialog, whichever button was pressed.
 */
package deform.engine;

import android.content.DialogInterface;

import com.cyrolia.jellify_deforme.DeformScreen;

public class DialogCancelListener implements DialogInterface.OnClickListener {

    public final DeformScreen screen;

    public DialogCancelListener(DeformScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        DeformScreen.onCancelDialog(screen);
    }
}
