/*
 * Finds the region a sweep near a point covers. With r = 1.5 steps, two centers are placed 50/27
 * of a step below the point and then a further r/8 below that. Both go to TouchRectCalculator, and
 * the resulting rectangles are merged by min and max.
 */
package deform.engine;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import deform.geometry.TouchRectCalculator;

public class SweepWarp extends FaceRectMapper {

	public SweepWarp() {
		super();
	}

	@Override
	public Rect computeRect(float step, PointF p,int [] pixels,int width, int height) {
		p.x += step/32;
		int x = (int) p.x;
		int y = (int) (p.y + 50*step/27) ;
		Point center1 = new Point(x,y) ;
		int r = (int) (3*step/2);
		Point center2 = new Point(center1.x, center1.y+(r/8));
		int left ,top,right,bottom;
		// The rectangle starts inverted so that the first result sets every edge.
		left=width;top=height;right=bottom=0;
		for(int i=0;i<2;i++){
			Rect rect = TouchRectCalculator.computeRect(center1, center2, r,pixels, width, height);
			left = Math.min(rect.left, left);
			right = Math.max(rect.right, right);
			top = Math.min(rect.top, top);
			bottom = Math.max(rect.bottom, bottom);
		}
		return new Rect(left,top,right,bottom);
	}
	
}
