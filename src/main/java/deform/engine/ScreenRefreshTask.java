package deform.engine;

import android.app.ProgressDialog;

import com.cyrolia.jellify_deforme.DeformScreen;

import java.util.TimerTask;

/**
 * TimerTask that, on each tick, posts a ProgressUpdater built from this task, which holds the
 * dialog and progress array, to the screen's UI thread.
 */
public class ScreenRefreshTask extends TimerTask {
    public final DeformScreen screen;
    public final int[] progress;
    public final ProgressDialog progressDialog;

    public ScreenRefreshTask(DeformScreen screen, ProgressDialog dialog, int[] progress) {
        this.screen = screen;
        progressDialog = dialog;
        this.progress = progress;
    }

    @Override
    public void run() {
        screen.runOnUiThread(new ProgressUpdater(this));
    }
}
