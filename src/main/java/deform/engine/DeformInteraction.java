package deform.engine;

import android.graphics.PointF;

/**
 * Interface to allow the interface to talk to the active DeformEditor.
 */
public interface DeformInteraction {

    void refresh(); // repaint output
    void updatePlayButton(); // show play or pause for the animation state
    void updateUndoButtons(); // show the undo and redo buttons that apply
    void showStrength(int strength); // the strength now drawn
    /**
     * Used to turn touch positions on the view into image coordinates.
     */
    PointF mapPoint(PointF x); // map the given point to the actual image point
}
