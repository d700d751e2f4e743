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
        Rect r = filter.getBounds(to.x, to.y);
        int side = filter.size;
        int[] buffer = filter.getBuffer();
        // The buffer starts as a copy of the mesh, so the cells the filter skips keep their offsets.
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (r.left + x >= 0 && r.left + x < width && r.top + y >= 0 && r.top + y < height)
                    System.arraycopy(mesh, ((r.top + y) * width + r.left + x) * 2, buffer, (y * side + x) * 2, 2);
        filter.filter(mesh, buffer, to.x, to.y);

        // The filter writes even rows and columns; odd columns of even rows, then odd rows, take
        // the mean of their two neighbours.
        for (int y = 0; y < side; y += 2)
            for (int x = 1; x < side; x += 2)
                for (int k = (y * side + x) * 2, j = 0; j < 2; j++)
                    buffer[k + j] = (buffer[k + j - 2] + buffer[k + j + 2]) / 2;
        for (int y = 1; y < side; y += 2)
            for (int x = 0; x < side; x++)
                for (int k = (y * side + x) * 2, j = 0; j < 2; j++)
                    buffer[k + j] = (buffer[k + j - side * 2] + buffer[k + j + side * 2]) / 2;

        // Copy back the cells of r that lie strictly inside the image.
        for (int y = 0; y < side - 1; y++)
            for (int x = 0; x < side - 1; x++)
                if (r.left + x > 0 && r.left + x < width - 1 && r.top + y > 0 && r.top + y < height - 1)
                    System.arraycopy(buffer, (y * side + x) * 2, mesh, ((r.top + y) * width + r.left + x) * 2, 2);
        return r;
    }
}
