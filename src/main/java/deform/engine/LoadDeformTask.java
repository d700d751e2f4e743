/*
 * AsyncTask that shows a loading dialog, builds a FaceFinder for the shared deformer's cropped
 * bitmap off the UI thread, then dismisses the dialog. It shows the presets button only when at
 * least one face was found.
 */
package deform.engine;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.R;
import com.cyrolia.jellify_deforme.StartActivity;

public class LoadDeformTask extends AsyncTask<Void, Void, Void> {

    public final DeformScreen screen;
    public ProgressDialog progressDialog ;

    public LoadDeformTask(DeformScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPreExecute() {
        progressDialog = ProgressDialog.show(screen, "", screen.getString(R.string.loading), true);
    }

    @Override
    public Void doInBackground(Void... params) {
        // Without a cropped bitmap, faceFinder keeps its previous value.
        if (StartActivity.deformer.croppedBitmap != null) {
            StartActivity.deformer.faceFinder = new FaceFinder(StartActivity.deformer.croppedBitmap);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        try {
            // Errors from dismiss, such as a dialog whose window has already gone, are ignored so
            // that the button update still runs.
            progressDialog.dismiss();
        } catch (Throwable t) {
            // nothing to do
        }
        // Read on the UI thread only after doInBackground has finished building the finder.
        if (StartActivity.deformer.getFaceCount() == 0) {
            screen.presetsButton.setVisibility(View.INVISIBLE);
        } else {
            screen.presetsButton.setVisibility(View.VISIBLE);
        }
    }
}
