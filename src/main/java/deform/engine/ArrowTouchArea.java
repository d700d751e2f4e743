/*
 * Computes a touch rectangle around an arrow drawn at pivot. Two short diagonal segments are
 * placed below the pivot, one slanting up-left and one up-right. The rectangles that
 * TouchRectCalculator.segmentRect returns for them are merged: the left one gives the left and top
 * edges, the right one the right and bottom.
 */
package deform.engine;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import deform.geometry.TouchRectCalculator;

public class ArrowTouchArea extends FaceRectMapper
{
    @Override
    public Rect computeRect(float arrowSize, PointF pivot, int[] imageRGBA, int width, int height)
    {
        // This moves the caller's PointF in place, so the caller sees the shift of arrowSize/32
        // (1.6875 for size 54).
        pivot.x += arrowSize / 32;
        float dy = 30.f * arrowSize / 27.f;
        // The base points sit 0.35 * arrowSize either side of the pivot and dy below it. For
        // arrowSize 54: dy = 60, maxLength = 27, offset = 13.
        Point p1 = new Point((int) (pivot.x - 0.7f * arrowSize / 2), (int) (pivot.y + dy));
        int maxLength = (int) (arrowSize / 2);
        int offset = maxLength / 2;
        // p2 lies offset up and to the left of p1, and p4 offset up and to the right of p3. With
        // offset 13, each segment spans 13 px on both axes.
        Point p2 = new Point(p1.x - offset, p1.y - offset);
        Point p3 = new Point((int) (pivot.x + 0.7f * arrowSize / 2), (int) (pivot.y + dy));
        Point p4 = new Point(p3.x + offset, p3.y - offset);
        // Starting the minimums at the image size and the maximums at zero lets the first min/max
        // calls take the segment values directly.
        int minX = width;
        int minY = height;
        int maxX = 0;
        int maxY = 0;
        for (int i = 0; i < 2; i++)
        {
            Rect leftRect = TouchRectCalculator.segmentRect(p1, p2, maxLength, imageRGBA, width, height);
            Rect rightRect = TouchRectCalculator.segmentRect(p3, p4, maxLength, imageRGBA, width, height);
            minX = Math.min(leftRect.left, minX);
            maxX = Math.max(rightRect.right, maxX);
            minY = Math.min(leftRect.top, minY);
            maxY = Math.max(rightRect.bottom, maxY);
        }
        return new Rect(minX, minY, maxX, maxY);
    }
}
