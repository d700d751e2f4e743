/*
 * Shows the image being deformed and passes size changes and touches to the DeformScreen activity
 * that hosts it, which must be the view's Context. screenToImagePoint turns view coordinates into
 * bitmap coordinates by inverting the current image matrix. A size change calls
 * refreshDeformation. Drawing is skipped once the stored bitmap has been recycled.
 */
package com.cyrolia.jellify_deforme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DeformScreenView extends ImageView {

    public DeformScreen deformScreen;

    public DeformScreenView(Context context, AttributeSet attr) {
        super(context, attr);

        // The cast throws ClassCastException unless the view is created inside a DeformScreen
        // activity.
        deformScreen = (DeformScreen) context;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public DeformScreenView(Context context) {
        super(context);

        deformScreen = (DeformScreen) context;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Returns the input point unchanged when there is no matrix or it cannot be inverted. For
     * example, with scale 2 and translate (10,0), screen point (30,40) maps to image point
     * (10,20).
     */
    public PointF screenToImagePoint(PointF screenPoint) {
        Matrix imageMatrix = getImageMatrix();

        if (imageMatrix == null) {
            return screenPoint;
        }

        Matrix inverseMatrix = new Matrix();

        if (!imageMatrix.invert(inverseMatrix)) {
            return screenPoint;
        }

        float[] mappedPoints = new float[]{screenPoint.x, screenPoint.y};
        inverseMatrix.mapPoints(mappedPoints);

        return new PointF(mappedPoints[0], mappedPoints[1]);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Skips the zero-size passes that come before layout.
        if (width > 0 && height > 0) {
            deformScreen.refreshDeformation(width, height);
        }

        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public Bitmap imageBitmap;

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap throws at draw time, so nothing is drawn after recycle.
        if (imageBitmap == null || !imageBitmap.isRecycled()) {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Let the base class see the event if the screen does not take it
        if (deformScreen.isLevelTouch(motionEvent)) {
            return false;
        } else {
            deformScreen.handleTouch(motionEvent);
        }

        return true;
    }
}
