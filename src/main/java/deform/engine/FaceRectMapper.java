package deform.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

/**
 * Turns a detected face into its eye distance and a fresh mid point, and passes both with the
 * pixel data to the subclass's computeRect.
 */
public abstract class FaceRectMapper {

    public abstract Rect computeRect(float eyesDist, PointF midPoint, int[] srcData, int imWidth, int imHeight);

    public Rect faceRect(FaceDetector.Face f, int[] srcData, int imWidth, int imHeight) {
        float eyesDist = f.eyesDistance();
        PointF midPoint = new PointF();
        f.getMidPoint(midPoint);
        return computeRect(eyesDist, midPoint, srcData, imWidth, imHeight);
    }

}
