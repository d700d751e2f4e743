/*
 * Runs the platform FaceDetector on a bitmap for up to four faces in the constructor.
 * unionFaceRect then turns each found face into a rect through a FaceRectMapper and returns their
 * bounding box.
 */
package deform.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.FaceDetector;

public class FaceFinder {

	public FaceDetector.Face faces[] = new FaceDetector.Face[4];
	public int faceCount;
	
	public FaceFinder(Bitmap srcBitmap) {
		int imageWidth = srcBitmap.getWidth(), imageHeight = srcBitmap.getHeight();
		// The width is rounded down to even by rescaling, for example from 301 to 300, because
		// FaceDetector needs an even width.
		int ew = (imageWidth / 2) * 2;
		Bitmap bitmap;
		if (imageWidth != ew) {
			bitmap = Bitmap.createScaledBitmap(srcBitmap, ew, imageHeight, true);
			imageWidth = bitmap.getWidth();
		    imageHeight = bitmap.getHeight();
		} else {
			bitmap = srcBitmap;
		}

	    FaceDetector fd = new FaceDetector(imageWidth, imageHeight,
	        faces.length);
	    faceCount = fd.findFaces(bitmap, faces);
	}

	/**
	 * Make a rectangle wrapping all found faces
	 */
	public Rect unionFaceRect(int[] srcData, int imWidth, int imHeight, FaceRectMapper mapper) {

	    // The bounds start empty, inside out, and are widened by each face rect.
	    int fromX = imWidth, toX = 0, fromY = imHeight, toY = 0;
	    
	    for (int i = 0; i < faceCount; i++) {
	        Rect r = mapper.faceRect(faces[i], srcData, imWidth, imHeight);
	        fromX = Math.min(fromX, r.left);
	        toX = Math.max(toX, r.right);
	        fromY = Math.min(fromY, r.top);
	        toY = Math.max(toY, r.bottom);
	    }

	    // With no faces, the result is the inside-out rect (imWidth, imHeight, 0, 0).
	    return new Rect(fromX, fromY, toX, toY);
	}
	
}
