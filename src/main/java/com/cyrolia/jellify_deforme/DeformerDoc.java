package com.cyrolia.jellify_deforme;

import android.graphics.Bitmap;

/**
 * This represents the JNI function set for the native application
 */
public class DeformerDoc {

    // Loads the native 'stdeformer' library when the class is first used.
    static {
        // If the library is missing, initialisation throws UnsatisfiedLinkError and later uses of
        // this class fail with NoClassDefFoundError.
        System.loadLibrary("stdeformer");
    }

    /**
     * Deforms the whole image in native code
     */
    public static native int calcImgFullSize(Bitmap origImage, Bitmap img, int pointCoord[],
                                      int cols, int rows, int interpolation, int solveProgress[]);

    /**
     * Deforms a rectangle of the image without interpolation
     */
    public static native int calcImgRectNoInterpolate(Bitmap origImage, Bitmap img,
                                                      int col, int row, int rectRow, int rectCol,
                                                      int solveProgress[], int finalPass);

    /**
     * Deforms a rectangle of the image with interpolation
     */
    public static native int calcImgRectInterpolate(Bitmap origImage, Bitmap img,
                                                      int col, int row, int rectRow, int rectCol,
                                                      int solveProgress[], int finalPass);

    /**
     * Applies the hand drawing effect in native code
     */
    public static native int effectHandDraw(Bitmap origImage, Bitmap img, int divisions);
}
