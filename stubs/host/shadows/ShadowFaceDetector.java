// Stands in for the device's face detector (android.media.FaceDetector), which finds no face
// under Robolectric: a picture of one colour has none; any other has one face, its eye midpoint at
// the centre and its eyes a quarter of the width apart.
package shadows;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    @RealObject
    private FaceDetector detector;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean plain = true;
        for (int p : pixels) {
            plain &= p == pixels[0];
        }
        if (plain) {
            return 0;
        }
        FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                ClassParameter.from(FaceDetector.class, detector));
        ReflectionHelpers.setField(face, "mConfidence", 1f);
        ReflectionHelpers.setField(face, "mMidPointX", w / 2f);
        ReflectionHelpers.setField(face, "mMidPointY", h / 2f);
        ReflectionHelpers.setField(face, "mEyesDist", w / 4f);
        faces[0] = face;
        return 1;
    }
}
