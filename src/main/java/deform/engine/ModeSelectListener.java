/*
 * Item listener for the save-mode dialog list: it closes the dialog, then runs the action for the
 * clicked position, and which actions the positions map to depends on StartActivity.firstRun.
 */
package deform.engine;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.StartActivity;

public class ModeSelectListener implements AdapterView.OnItemClickListener {

    public final Dialog dialog;
    public final DeformScreen screen;

    public ModeSelectListener(DeformScreen screen, Dialog dialog) {
        this.screen = screen;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int mode, long id) {

        // CLOSE THE DIALOG
        dialog.dismiss();

        // On the first run, 0 saves the image, 1 the animation, and 2 saves as new. Otherwise 2
        // saves the full image and save-as-new moves to 3. Any other position does nothing.
        if(StartActivity.firstRun) {
            if(mode == 0) {
                screen.saveImage();
            } else if(mode == 1) {
                screen.saveAnimation();
            } else if(mode == 2) {
                StartActivity.needsRefresh = true;
                StartActivity.deformer.saveAsNew();
            }
        } else {
            if(mode == 0) {
                screen.saveImage();
            } else if(mode == 1) {
                screen.saveAnimation();
            } else if(mode == 2) {
                screen.saveFullImage();
            } else if(mode == 3) {
                StartActivity.needsRefresh = true;
                StartActivity.deformer.saveAsNew();
            }
        }
    }
}
