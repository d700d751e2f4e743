package deform.engine;

import android.graphics.PointF;

/**
 * Interface to allow the interface to talk to the active DeformEditor.
 */
public interface DeformInteraction {

    void refresh(); // repaint output
    void undo(); // undo last change
    void reset(); // reset the current layer
    void setMode(int mode); // set view mode
    /**
     * Used to turn touch positions on the view into image coordinates.
     */
    PointF mapPoint(PointF x); // map the given point to the actual image point
}
