/*
 * Swirls pixels around a touch point. Each sampled point gets a rotation angle from its falloff
 * value, and the offset from the rotated position to the original is passed to warpPoint. Sine and
 * cosine come from shared half-turn lookup tables, rebuilt on first use after a new instance is
 * made. Coordinates of -4000 leave the output untouched.
 */
package deform.engine;

import android.graphics.Rect;

public class WaveWarp extends DeformerBase 
{
    /**
     * The tables are static and shared by all instances: 4097 entries covering 0 to half a turn,
     * scaled by 4096.
     */
    public static int sinTable[] = new int[4097],cosTable[] = new int[4097];
    
    public WaveWarp( int percent,int scale,int mode)
    {
        super(percent ,scale ,mode);
        enabled=true;
        // Zeroing the entries that are nonzero once filled forces the tables to be rebuilt.
        sinTable[2048] = 0;
        cosTable[0] =0;
    }

    @Override
    public void filter( int[] in, int[] out, int cX, int cY )
    {
    	
    	if ( cX != -4000 && cY != -4000 ) {
		    // Coordinates are relative to given center of the image area
		    final int width = this.width;
		    final int height = this.height;
		    final double frequency = this.frequency;
		    final double sc = this.scale;
		    final int round = 4096;
		    final double denom = 4096.0;
		    Rect r = getBounds( cX, cY );
		    int it = r.top * width + r.left;
		    int	ioffset =0;
			int []temp= new int[2];
		    for( int i = r.top; i < r.bottom; i+=2) {
		        if ( i >= 0 && i < height ) {
		        	int pixelIndex = it, outIndex = ioffset;
		        	for( int l = r.left; l < r.right; l+=2) {
		        		if ( l > 0 && l < width ) {
		        			int dx,dy,delta;
		        			int x2,y2;
		        			dx = l-centerX;
		        			dy = i-centerY;
		        			delta = falloff( ((dy*dy + dx*dx)*64)/radiusSq ); 
		        			if( delta != 0 ) {
		        				// Phase in table units, 8192 is a full turn
		        				int phase = (int)( frequency * 2.0 * sc * delta * 4096.0 / 262144.0 + 0.5 );
		        				if(sinTable[2048] == 0)
		        					for(int q=0;q<=4096;q++)
		        						sinTable[q] = (int) ( Math.sin( q * 3.14159265 / denom ) * round );
		        				int sinValue;
		        				// Negative phases use sin(-a) = -sin(a), and past half a turn
		        				// sin(2pi - a) = -sin(a) maps the index back into the table.
		        				if ( phase < 0 ) {
		        					int index = -phase;
		        					if ( index > 8192 )
		        						index %= 8192;
		        					sinValue = index > 4096 ? sinTable[8192 - index] : -sinTable[index];
		        				} else {
		        					int index = phase > 8192 ? phase % 8192 : phase;
		        					sinValue = index <= 4096 ? sinTable[index] : -sinTable[8192 - index];
		        				}
		        				// The value is rescaled to a base of 64 by integer division before
		        				// becoming a double.
		        				double sin = sinValue*64/4096;
		        				if(cosTable[0] == 0)
		        					for(int q=0;q<=4096;q++)
		        						cosTable[q] = (int) ( Math.cos( q * 3.14159265 / denom ) * round );
		        				// Cosine is even and cos(2pi - a) = cos(a), so the phase folds
		        				// into 0..4096.
		        				if ( phase < 0 )
		        					phase = -phase;
		        				if ( phase > 8192 )
		        					phase %= 8192;
		        				if ( phase > 4096 )
		        					phase = 8192 - phase;
		        				double cos = cosTable[phase]*64/4096;
		        				// Rotate the offset around the center
		        				x2 = (int)( dy*sin + dx*cos - dx*64 );
		        				y2 = (int)( dy*cos + -dx*sin - dy*64 );
		        			} else {
		        				x2 = 0;
		        				y2 = 0;
		        			}
		        			warpPoint( l, i, in, pixelIndex, x2, y2, temp );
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
