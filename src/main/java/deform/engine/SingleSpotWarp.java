/*
 * Applies one strong radial warp just below a given point to an image of two ints per pixel,
 * nudging the point right by step/32 and down by 17/27 of a step. The filter fills a zeroed
 * buffer, the skipped odd cells are averaged from their neighbours, and the visible rows are
 * copied back into pixels in place. The caller's point is changed, and the filter's bounds are
 * returned.
 */
package deform.engine;

import android.graphics.PointF;
import android.graphics.Rect;

public class SingleSpotWarp extends FaceRectMapper {

	public SingleSpotWarp() {
		super();
	}

	@Override
	public Rect computeRect(float step, PointF p,int [] pixels,int width, int height) {
		p.x += step/32;
		int x = (int) p.x;
		// Example: p.y = 300 and step 81 give y = 300 + 51 = 351.
		int y = (int) (p.y + 17*step/27) ;
		// The percent comes from three quarters of the step: step 80 on a 600-pixel short side
		// gives 60 * 100 / 600 = 10.
		StrongRadialWarpFilter filter = new StrongRadialWarpFilter((int) (3f*step/4) * 100 / Math.min(width, height),1,0);

		if (filter.centerX == -4000) {
			filter.centerX = x;
			filter.centerY = y;
		}
		int dx = x - filter.centerX;
		int dy = y - filter.centerY;
		filter.angle = (int)Math.atan2(dx, dy);
		filter.sinAngle =  (int)(64*Math.sin(filter.angle));
		filter.cosAngle =  (int)(64*Math.cos(filter.angle));
		filter.centerX = x;
		filter.centerY = y;

		filter.width = width;
		filter.maxX = filter.width - 1;
		filter.height = height;
		filter.maxY = filter.height - 1;

		filter.amount = (int)Math.max( 2.0d, Math.sqrt( (double) dx*dx + dy*dy ) );

		filter.amount = Math.min( filter.radius/2, filter.amount );
		switch ( filter.mode ) {
		case 1:
			filter.amount = 2*filter.amount/3;
			break;
		case 2:
			filter.amount /= 2;
			break;
		}
		filter.maxAmount = Math.max(filter.maxAmount ,filter.amount);
		filter.radius = Math.min(width, height )*filter.percent/100;
		filter.size = 2*filter.radius+1;
		filter.radiusSq = filter.radius * filter.radius;
		filter.width = width;
		filter.height = height;

		Rect bounds = filter.getBounds(x, y);
		final int w = bounds.width();
		int dx1 = 0;
		final int maxWidth = width - 1;
		final int maxHeight = height - 1;
		// An odd side puts filtered cells on even positions and the gaps on odd ones.
		final int side = w | 1;
		int[] buffer = filter.getBuffer();
		for (int i = 0; i <buffer.length; i++) 
			buffer[i] = 0;
		filter.filter(pixels, buffer,x, y);

		// Smooth the rugged aliased outlines
		int inIndex, outIndex = 2;
		for ( int row = 0; row < side; row += 2 ) {
			inIndex = outIndex;
			for ( int col = 1; col < side; col += 2 ) {
				int x0 = buffer[inIndex - 2];
				int y0 = buffer[inIndex - 1];
				int x1 = buffer[inIndex + 2];
				int y1 = buffer[inIndex + 3];
				buffer[inIndex] = (x0+x1)/2;
				buffer[inIndex + 1] = (y0+y1)/2;
				inIndex += 4;
			}
			outIndex += side*4;
		}
		// The second pass fills each cell of the odd rows from the cells one row above and one row
		// below.
		outIndex = side*2;
		for ( int col = 1; col < side; col += 2 ) {
			inIndex = outIndex;
			for ( int row = 0; row < side; row++ ) {
				int x0 = buffer[inIndex - side*2];
				int y0 = buffer[inIndex - side*2 + 1];
				int x1 = buffer[inIndex + side*2];
				int y1 = buffer[inIndex + side*2 + 1];
				buffer[inIndex] = (x0+x1)/2;
				buffer[inIndex + 1] = (y0+y1)/2;
				inIndex += 2;
			}
			outIndex += side*4;
		}

		// Copy the visible part of the buffer back into the image
		int inOffset = bounds.top * width + bounds.left;
		// Clipping on the right drops the cells past the last column, and bounds lying entirely
		// left of the image copy nothing.
		int pLength = side - 2;
		if ( bounds.right <= 0 )
			pLength = 0;
		else if ( bounds.left < 0 ) {
			dx1 = -bounds.left;
			pLength -= dx1;
			inOffset = (bounds.top) * width;
		}
		else if ( bounds.right >= maxWidth )
			pLength -= (bounds.right - maxWidth);

		if ( pLength > 0 ) {
			inIndex = dx1*2;
			outIndex = inOffset*2;
			pLength *= 2;
			int i = bounds.top; 

			while ( i < bounds.bottom - 2) {
				if ( i >= 0 && i < maxHeight )
					System.arraycopy(buffer, inIndex, pixels, outIndex, pLength );
				outIndex += width*2;
				inIndex += side*2;
				i++;
			}
		}
		return bounds;
	}

}
