/*
 * Pushes pixels around a touch point along the drag direction, strongest at the center and fading
 * by falloff toward the radius. Offsets for every other row and column are written into the output
 * buffer, and -4000 means no touch and does nothing.
 */
package deform.engine;

import android.graphics.Rect;

public class RadialWarp extends DeformerBase 
{

    
    public RadialWarp( int percent,int scale,int mode)
    {
        super(percent ,scale ,mode);
        enabled = false;
    }

    @Override
    public void filter( int[] in, int[] out, int cX, int cY )
    {

    	if ( cX != -4000 && cY != -4000 ) {
		    // Coordinates are relative to given center of the image area
		    final int width = this.width;
		    int radiusSq = this.radiusSq;
		    final int maxX = this.maxX;
		    final int maxY = this.maxY;
		    Rect r  = getBounds(cX, cY );
		    int it = r.top * width + r.left;
			int []temp= new int[2];
		    int	ioffset =0;
		    int dx ,dy ,dx2, dy2, distance;
		    for( int i = r.top; i < r.bottom ; i+=2) {
		        if ( i > 0 && i < maxY ) {
		        	dy = i - centerY;
		        	dy2 = dy*dy;
		        	int pixelIndex = it, outIndex = ioffset;
		        	for(int l = r.left; l < r.right; l+=2 ) {
		        		if ( l > 0 && l < maxX ) {
		        			dx = l - centerX;
		        			dx2 = dx*dx;
		        			// The squared distance is scaled so the center is 0 and the radius
		        			// edge is 64; half the radius gives 16.
		        			distance = (dy2 + dx2)*64/radiusSq;
		        			int factor = falloff( distance ); 
		        			// The factor is negated and halved. sinAngle and cosAngle carry a
		        			// factor of 64, so after the /4096 the offset scales by scale/64.
		        			factor = -(factor * amount)/2;
		        			// Push along the drag direction
		        			warpPoint( l, i, in, pixelIndex, 
		        				(sinAngle * factor) * scale/4096, 
		        				(factor * cosAngle) * scale/4096, temp );
		        			out[outIndex] = temp[0];
		        			out[outIndex+1] = temp[1];
		        		}
		        		pixelIndex+=2;
		        		outIndex+=4;
		        	}
		        }
		        it += 2*width;
		        ioffset += 4*size;
		    }
		}
    }

}
