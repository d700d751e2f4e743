/*
 * Applies two strong radial warps side by side, half a step left and right of a point nudged right
 * by step/32, to an image stored as two ints per pixel. Each warp zeroes its own buffer, fills it
 * through filter, smooths the cells the filter skipped and copies the visible part back into
 * pixels in place. Because of this order, the right warp reads pixels the left one has already
 * changed. The caller's point is modified, and the returned rectangle runs from the left warp's
 * top-left to the right warp's bottom-right.
 */
package deform.engine;

import android.graphics.PointF;
import android.graphics.Rect;

import com.cyrolia.jellify_deforme.StartActivity;

public class PairedPointWarp extends FaceRectMapper {

	public PairedPointWarp() {
		super();
	}

	@Override
	public Rect computeRect(float step, PointF p,int [] pixels,int width, int height) {
		// For the sample file, the row is fixed at 625/1200 of the image height instead of the
		// given point.
		if(StartActivity.deformer.isSampleFile())
			p.y = 625*height/1200;
		p.x += step/32;
		int y = (int) p.y ;
		// The radius percent comes from two thirds of the step: step 90 on a 600-pixel short side
		// gives 60 * 100 / 600 = 10.
		StrongRadialWarpFilter filter1 = new StrongRadialWarpFilter((int) (2*step/3) * 100 / Math.min(width, height),1,0);
		StrongRadialWarpFilter filter2 = new StrongRadialWarpFilter((int) (2*step/3) * 100 / Math.min(width, height),1,0);

		int leftX = (int) (p.x-step/2);
		int rightX = (int) (p.x+step/2);

		// If the center still holds the -4000 marker, it is set to this point first, so dx and dy
		// below are measured from the point itself.
		if (filter1.centerX == -4000) {
			filter1.centerX = leftX;
			filter1.centerY = y;
		}
		int dx = leftX - filter1.centerX;
		int dy = y - filter1.centerY;
		filter1.angle = (int)Math.atan2(dx, dy);
		filter1.sinAngle =  (int)(64*Math.sin(filter1.angle));
		filter1.cosAngle =  (int)(64*Math.cos(filter1.angle));
		filter1.centerX = leftX;
		filter1.centerY = y;

		filter1.width = width;
		filter1.maxX = filter1.width - 1;
		filter1.height = height;
		filter1.maxY = filter1.height - 1;

		// Amount is the drag length, at least 2, capped at half the radius, then cut to two thirds
		// in mode 1 or to a half in mode 2.
		filter1.amount = (int)Math.max( 2.0d, Math.sqrt( (double) dx*dx + dy*dy ) );
		filter1.amount = Math.min( filter1.radius/2, filter1.amount );
		switch ( filter1.mode ) {
		case 1:
			filter1.amount = 2*filter1.amount/3;
			break;
		case 2:
			filter1.amount = filter1.amount/2;
			break;
		}

		filter1.maxAmount = Math.max(filter1.maxAmount ,filter1.amount);
		// Radius follows from percent and the shorter side, and size is 2*radius+1 to include the
		// center cell.
		filter1.radius = Math.min(width, height ) * filter1.percent / 100;
		filter1.size = 2*filter1.radius+1;
		filter1.radiusSq = filter1.radius * filter1.radius;
		filter1.width = width;
		filter1.height = height;
		
		if (filter2.centerX == -4000) {
			filter2.centerX = rightX;
			filter2.centerY = y;
		}
		dx = rightX - filter2.centerX;
		dy = y - filter2.centerY;
		filter2.angle = (int)Math.atan2(dx, dy);
		filter2.sinAngle =  (int)(64*Math.sin(filter2.angle));
		filter2.cosAngle =  (int)(64*Math.cos(filter2.angle));
		filter2.centerX = rightX;
		filter2.centerY = y;

		filter2.width = width;
		filter2.maxX = filter2.width - 1;

		filter2.height = height;
		filter2.maxY = filter2.height - 1;

		filter2.amount = (int)Math.max( 2.0d, Math.sqrt( (double) dx*dx + dy*dy ) );

		filter2.amount = Math.min( filter2.radius/2, filter2.amount );
		switch ( filter2.mode ) {
		case 1:
			filter2.amount = 2*filter2.amount/3;
			break;
		case 2:
			filter2.amount = filter2.amount/2;
			break;
		}

		filter2.maxAmount = Math.max(filter2.maxAmount ,filter2.amount);
		filter2.radius = Math.min(width, height ) * filter2.percent / 100;
		filter2.size = 2*filter2.radius+1;
		filter2.radiusSq = filter2.radius * filter2.radius;
		filter2.width = width;
		filter2.height = height;

		Rect r1 = filter1.getBounds(leftX, y);
		final int w = r1.width();
		int dx1 = 0;
		Rect r2 = filter2.getBounds(rightX, y);
		final int maxWidth = width - 1;
		final int maxHeight = height - 1;
		// Forcing the width odd gives a grid whose even cells are written by filter, with odd
		// cells lying between them.
		final int side = w | 1;
		int[] buffer1 = filter1.getBuffer();
		int[] buffer2 = filter2.getBuffer();
		// Zeroing the buffers leaves any cells the filters skip, outside the image, at zero.
		for (int i = 0; i < buffer1.length; i++) {
			buffer1[i] = buffer2[i] = 0;
		}
		filter1.filter(pixels, buffer1,leftX, y);

		// Smooth the rugged aliased outlines
		int inIndex, outIndex = 2;
		// The first pass, on even rows, sets each odd cell to the average of its left and right
		// neighbours, two ints per cell.
		for ( int row = 0; row < side; row += 2 ) {
			inIndex = outIndex;
			for ( int col = 1; col < side; col += 2 ) {
				int x0 = buffer1[inIndex - 2];
				int y0 = buffer1[inIndex - 1];
				int x1 = buffer1[inIndex + 2];
				int y1 = buffer1[inIndex + 3];
				buffer1[inIndex] = (x0+x1)/2;
				buffer1[inIndex + 1] = (y0+y1)/2;
				inIndex += 4;
			}
			outIndex += side*4;
		}
		// The second pass fills odd rows from the cells above and below, one row stride of
		// side*2 ints away.
		outIndex = side*2;
		for ( int col = 1; col < side; col += 2 ) {
			inIndex = outIndex;
			for ( int row = 0; row < side; row++ ) {
				int x0 = buffer1[inIndex - side*2];
				int y0 = buffer1[inIndex - side*2 + 1];
				int x1 = buffer1[inIndex + side*2];
				int y1 = buffer1[inIndex + side*2 + 1];
				buffer1[inIndex] = (x0+x1)/2;
				buffer1[inIndex + 1] = (y0+y1)/2;
				inIndex += 2;
			}
			outIndex += side*4;
		}

		// Copy the visible part of the buffer back into the image
		int inOffset = r1.top * width + r1.left;
		// Each row copies side-2 cells. When the bounds start left of the image, the first -left
		// cells are skipped: left = -5 with side 121 copies 114 cells from buffer cell 5 to the
		// start of the image row.
		int pLength = side - 2;
		if ( r1.right <= 0 )
			pLength = 0;
		else if ( r1.left < 0 ) {
			dx1 = -r1.left;
			pLength -= dx1;
			inOffset = (r1.top) * width;
		}
		else if ( r1.right >= maxWidth )
			pLength -= (r1.right - maxWidth);

		if ( pLength > 0 ) {
			inIndex = dx1*2;
			// Indices double because buffer cells and pixels both hold two ints per position.
			outIndex = inOffset*2;
			pLength *= 2;
			int i = r1.top; 

			// Rows outside 0..maxHeight-1 are stepped over but not copied.
			while ( i < r1.bottom - 2) {
				if ( i >= 0 && i < maxHeight )
					System.arraycopy(buffer1, inIndex, pixels, outIndex, pLength );
				outIndex += width*2;
				inIndex += side*2;
				i++;
			}
		}

		// The second warp repeats the same smoothing and copy steps with its own buffer and
		// bounds.
		filter2.filter(pixels, buffer2,rightX, y);

		// Smooth the rugged aliased outlines
		outIndex = 2;
		for ( int row = 0; row < side; row += 2 ) {
			inIndex = outIndex;
			for ( int col = 1; col < side; col += 2 ) {
				int x0 = buffer2[inIndex - 2];
				int y0 = buffer2[inIndex - 1];
				int x1 = buffer2[inIndex + 2];
				int y1 = buffer2[inIndex + 3];
				buffer2[inIndex] = (x0+x1)/2;
				buffer2[inIndex + 1] = (y0+y1)/2;
				inIndex += 4;
			}
			outIndex += side*4;
		}
		outIndex = side*2;
		for ( int col = 1; col < side; col += 2 ) {
			inIndex = outIndex;
			for ( int row = 0; row < side; row++ ) {
				int x0 = buffer2[inIndex - side*2];
				int y0 = buffer2[inIndex - side*2 + 1];
				int x1 = buffer2[inIndex + side*2];
				int y1 = buffer2[inIndex + side*2 + 1];
				buffer2[inIndex] = (x0+x1)/2;
				buffer2[inIndex + 1] = (y0+y1)/2;
				inIndex += 2;
			}
			outIndex += side*4;
		}

		inOffset = r2.top * width + r2.left;
		pLength = side - 2;
		// dx1 must be reset here, since the left warp's clipping may have set it.
		dx1 = 0;
		if ( r2.right <= 0 )
			pLength = 0;
		else if ( r2.left < 0 ) {
			dx1 = -r2.left;
			pLength -= dx1;
			inOffset = (r2.top) * width;
		}
		else if ( r2.right >= maxWidth )
			pLength -= (r2.right - maxWidth);
		if ( pLength > 0 ) {
			inIndex = dx1*2;
			outIndex = inOffset*2;
			pLength *= 2;
			int i = r2.top; 
			while ( i < r2.bottom - 2) {
				if ( i >= 0 && i < maxHeight )
					System.arraycopy(buffer2, inIndex, pixels, outIndex, pLength );
				outIndex += width*2;
				inIndex += side*2;
				i++;
			}
		} return new Rect(r1.left ,r1.top ,r2.right ,r2.bottom);
	}

}
