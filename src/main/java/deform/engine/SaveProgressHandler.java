/*
 * Receives progress messages from the save thread. An arg1 of up to 100 updates the dialog.
 * Anything larger dismisses it and ends the save: 1000 reports failure unless the user cancelled,
 * then clears the cancelled flag, and any other value scans the new file and shows where it was
 * saved.
 */
package deform.engine;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.R;
import com.cyrolia.jellify_deforme.StartActivity;

import java.io.File;

public class SaveProgressHandler extends Handler {

	public final DeformScreen screen;
	public final ProgressDialog progressDialog;
	public final String filePath, displayName;
	
	public SaveProgressHandler(DeformScreen screen, ProgressDialog progressDialog, String filePath, String displayName) {
		this.screen = screen;
		this.progressDialog = progressDialog;
		this.filePath = filePath;
		this.displayName = displayName;
	}
	
	@Override
	public void handleMessage(Message msg) {
        if (msg.arg1 <= 100) {
            try {
                progressDialog.setProgress(msg.arg1);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (progressDialog.isShowing()) progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (msg.arg1 == 1000) { // saving failed or was cancelled
            	// A cancelled save shows no error toast; the flag is reset so the next save starts
            	// clear.
            	if (!StartActivity.deformer.cancelled)
            		Toast.makeText(screen, screen.getString(R.string.cantsdcard), Toast.LENGTH_LONG).show();
            	StartActivity.deformer.cancelled = false;
            	return;
            }
            new FileScanner(screen, new File(filePath));
            // The extension shown is .mp4 for animated screens and .gif otherwise.
            Toast.makeText(screen, screen.getString(R.string.gifsavedas)+ " " + DeformEditor.appName+"/"+screen.getString(R.string.albumname)+ " " +screen.getString(R.string.savedas1)+" "+displayName + (screen.animated ? ".mp4" : ".gif"), Toast.LENGTH_LONG).show();

        }
	}
	
}
