/*
 * Warps the area around a touch point with a displacement map. Each sampled pixel finds its cell
 * in a map stretched across twice the radius and centered on the touch. It reads an x and y offset
 * from that cell and hands them to warpPoint. Only every other row and column is sampled, and each
 * sample is written as two ints into the output buffer. A -4000 coordinate leaves the buffer
 * untouched.
 */
package deform.engine;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LookupMapWarp extends DeformerBase 
{
    /**
     * mapSide is the larger map dimension, and the map sits centered in a square of that side.
     */
    public int mapHeight,mapWidth,mapSide;

    /**
     * Cells are row-major, eight bytes each, so a cell index past the end of the array makes
     * ByteBuffer.wrap throw.
     */
    public byte[] mapData ;
    
    public LookupMapWarp( byte [] d,int w,int h,int percent,int scale,int mode)
    {
        super(percent,scale,mode);
        mapData = d;
        mapHeight = h;
        mapWidth = w;
        mapSide =  Math.max(mapWidth , mapHeight);
        enabled = false;
    }
    
    @Override
    public void filter( int[] inPixels, int[] outPixels, int x, int y ) 
    {
	    if ( x != -4000 && y != -4000 ) {
		    
	    	 Rect r = getBounds(x,y);
	    	final int width = this.width;
		    final int height = this.height;
		    int it = r.top * width + r.left;
		    int	ioffset =0;
		    final int round = this.radius*2;
		    final int mw=mapWidth,mh=mapHeight,nw=mapSide , nh=nw;
			int []temp= new int[2];
		    for( int i = r.top; i < r.bottom; i+=2 ) {
		        if ( i >= 0 && i < height ) {
		        	int pixelIndex = it, outIndex = ioffset;
		        	for( int l = r.left; l < r.right; l+=2 ) {
		        		if ( l > 0 && l < width ) {
		        			int dx,dy;
		        			// Position inside the map, which is centered on the touch point
		        			dx = ((l - centerX)*nw )/round + nw/2 - (nw - mw)/2;
		        			// Example: a 100x60 map gives a side of 100, so the touch row lands on
		        			// dy = 50 - 20 = 30, the map's middle row.
		        			dy = ((i - centerY)*nh )/round + nh/2- (nh - mh)/2;
		        			int scaleX = 0, scaleY =0 ;
		        			// Points outside the map keep zero offsets.
		        			if( dx >=0 && dx < mw && dy >=0 && dy < mh )
		        			{
		        				// Each map entry holds two little-endian ints: the x and y offsets
		        				ByteBuffer bb = ByteBuffer.wrap(mapData, ( dy*mw + dx )*8  , 8 );
		        				bb.order(ByteOrder.LITTLE_ENDIAN);
		        				int i1  , i2 ;
		        				i1 = bb.getInt();
		        				i2 =bb.getInt();
		        				// Map units are scaled back to pixels by offset * diameter / side.
		        				scaleX =(i1*round)/nw;
		        				scaleY = (i2*round)/nh;
		        			}
		        			warpPoint( l, i, inPixels, pixelIndex, scaleX , scaleY, temp );
		        			outPixels[outIndex] = temp[0];
		        			outPixels[outIndex+1] = temp[1];
		        		}
		        		pixelIndex+=2;
		        		outIndex+=4;
		        	}
		        }
		        it += 2*width;
		        // Each sampled row steps two image rows and two buffer rows of size cells, two
		        // ints each.
		        ioffset += 4*size;
		    }		    
	    }
    }
}
