/*
 * Handler that ends a save: it dismisses the progress dialog, cancels the progress timer, and
 * shows a toast with either an error text or the saved location.
 */
package deform.engine;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.R;

import java.io.File;
import java.util.Timer;

public class SaveResultHandler extends Handler {

    public final String filePath;
    public final String fileName;
    public final Timer timer;
    public final DeformScreen screen;
    public final ProgressDialog progressDialog;

    public SaveResultHandler(DeformScreen screen, ProgressDialog dialog, Timer timer, String path, String name) {
        this.screen = screen;
        progressDialog = dialog;
        this.timer = timer;
        filePath = path;
        fileName = name;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog and timer are closed for both outcomes, before the message is examined.
        progressDialog.dismiss();
        timer.cancel();

        String result;
        // Only 1000 counts as failure; any other arg1, such as the 101 that SaveImageThread sends,
        // is treated as saved.
        if( msg.arg1 == 1000 ) {
            result = screen.getString(R.string.cantsdcard);
        } else {

            // rescan media library
            new FileScanner(screen, new File(filePath));

            // ".jpg" is appended to fileName, so the name is expected without an extension.
            result = screen.getString(R.string.savedas) + " " + DeformEditor.appName + "/"
                    + screen.getString(R.string.albumname) + " " + screen.getString(R.string.savedas1)
                    + " " + fileName + ".jpg";
        }
        Toast.makeText(screen, result, Toast.LENGTH_LONG).show();
    }
}
