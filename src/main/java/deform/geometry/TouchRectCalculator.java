package deform.geometry;

import android.graphics.Point;
import android.graphics.Rect;

import deform.engine.RadialWarp;

/**
 * Drags the offset mesh from one point toward another, for the face presets.
 */
public class TouchRectCalculator {

    /**
     * Drags the mesh within maxLength of to, along from -> to, and returns the rectangle changed.
     */
    public static Rect segmentRect(Point from, Point to, int maxLength, int[] mesh, int width, int height) {
        return drag(from, to, maxLength, mesh, width, height);
    }

    /**
     * Drags the mesh within radius of centre2, along centre1 -> centre2, and returns the rectangle
     * changed.
     */
    public static Rect computeRect(Point centre1, Point centre2, int radius, int[] mesh, int width, int height) {
        return drag(centre1, centre2, radius, mesh, width, height);
    }

    static Rect drag(Point from, Point to, int radius, int[] mesh, int width, int height) {
        // The move filter at full scale carries the point at from over to to.
        RadialWarp filter = new RadialWarp(radius * 100 / Math.min(width, height), 128, 0);
        filter.setCenter(from.x, from.y, width, height);
        filter.setCenter(to.x, to.y, width, height);
        return filter.warpMesh(mesh, to.x, to.y);
    }
}
