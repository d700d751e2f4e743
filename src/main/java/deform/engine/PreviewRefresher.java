/*
 * Runnable that clears the static deform view's image and then sets it to the shared deformer's
 * current display bitmap.
 */
package deform.engine;

import com.cyrolia.jellify_deforme.DeformScreen;
import com.cyrolia.jellify_deforme.StartActivity;

public class PreviewRefresher implements Runnable  {

    public PreviewRefresher(DeformScreen screen) {
    }

    @Override
    public void run() {
        // update displayed image
        DeformScreen.deformView.setImageBitmap(null);
        DeformScreen.deformView.setImageBitmap(StartActivity.deformer.getDisplayBitmap());
    }
}
