/*
 * Jelly-style warp: setCenter tracks successive touch points, derives the drag strength and
 * rebuilds a displacement table whenever the brush size changes. filter then reads that table
 * around the touch to write warped pixels from src into dst. The table holds an x and y offset for
 * each cell of a size-by-size square centred on the brush, so setCenter must run before filter.
 * getBounds, falloff and warpPoint are inherited from DeformerBase.
 */
package deform.engine;

import android.graphics.Rect;

public class JellyWarpEffect extends DeformerBase
{
	public int[] offsetMap;
	
	public JellyWarpEffect(int percent,int scale,int mode) 
	{
		super(percent,scale,mode);
		size = 0;
		enabled = true;
	}
	
	@Override
	public void filter(int[] src, int[] dst, int touchX, int touchY) 
	{
		Rect bounds = getBounds(touchX,touchY);				
		// -4000 marks an absent touch, and then nothing is written.
		if (touchX!=-4000 && touchY!=-4000)
		{
			int srcRow = width*bounds.top + bounds.left;			
			int dstRow = 0;
			int[] result = new int[2];
			
			// Samples every second row and column; src advances two pixels per step while dst
			// advances four entries, and each dst row spans size*4 entries.
			for (int y=bounds.top;y<bounds.bottom;y+=2)
			{
				// Edge rows and columns are skipped, leaving their dst entries unwritten.
				if (y>0 && y<maxY)
				{
					int srcIndex = srcRow;
					int dstIndex = dstRow;
					for (int x=bounds.left;x<bounds.right;x+=2) 
					{
						if (x>0 && x<maxX)
						{					
							int xmid = x-centerX;
							int ymid = y-centerY;
							int r2 = xmid*xmid+ymid*ymid;
							// r is the squared distance scaled so the brush edge gives 64; at half
							// the radius, r2 = radiusSq/4 gives r = 16.
							int r = 64*r2/radiusSq;
							int factor =  2 * amount * scale * falloff(r);
							// Shifting by radius puts the brush centre at the table's middle cell;
							// each cell takes two ints.
							int offsetIndex = 2*((ymid+radius)*size + xmid+radius);
							if (offsetIndex<size*2*size)
							{
								int xoffset = factor * offsetMap[offsetIndex] / 4096;
								int yoffset = factor * offsetMap[offsetIndex + 1] / 4096;
								warpPoint(x,y,src,srcIndex,xoffset,yoffset,result);
							}
							dst[dstIndex] = result[0];
							dst[dstIndex+1] = result[1];
						}
						dstIndex += 4;
						srcIndex += 2;
					}
				}
				srcRow += 2*width;
				dstRow += size*4;
			}
		}		
	}

	@Override
	public void setCenter(int touchX, int touchY, int width, int height) 
	{
		int lastsize = size;
		
		// -4000 means there is no previous centre, so the first call sees a zero drag.
		if (centerX==-4000)
		{
			centerX = touchX;
			centerY = touchY;
		}
		int dirX = touchX - centerX;
		int dirY = touchY - centerY;
		// angle holds atan2 truncated to whole radians, and sinAngle/cosAngle hold its sine and
		// cosine times 64.
		angle = (int) Math.atan2(dirX,dirY);
		sinAngle = (int) (64*Math.sin(angle)); 
		cosAngle = (int) (64*Math.cos(angle));
		centerX = touchX;
		centerY = touchY;
		this.width = width;
		maxX = this.width - 1;
		this.height = height;
		maxY = this.height - 1;
		
		// Strength is the drag length, at least 2 and at most half the radius from the previous
		// call, since radius is recomputed below. Mode 1 keeps two thirds of it and mode 2 half; a
		// 30-pixel drag with radius 100 gives 30, or 20 in mode 1.
		amount = Math.max(2,(int) Math.sqrt((double) dirX*dirX + dirY*dirY));
		amount = Math.min(radius/2,amount);
		switch (mode)
		{
			case 1:
				amount = 2*amount / 3;
				break;
			case 2:
				amount = amount / 2;
				break;
		}
		maxAmount = Math.max(maxAmount,amount);
		// Radius is a percentage of the shorter side; 480x800 at 25 percent gives radius 120 and
		// size 241.
		radius = Math.min(width,height) * percent / 100; 
		size = 2*radius+1;		
		radiusSq = radius * radius;
		
		this.width = width;
		this.height = height;
		// Also true on the first call, since the constructor sets size to 0.
		if (size!=lastsize)
		{
			CurveTable skew = new CurveTable(3, 3200, 30, size);			
			skew.percent = 0;
			offsetMap = buildOffsets();
			int[] offset = new int[2];
			int index = 0;
			for (int y=0;y<size;y++) 
			{
				for (int x=0;x<size;x++) 
				{
					// Works in sixteenths of a pixel: midcx runs from -8*size to 8*size-16, and
					// adding 8*(size+1) before >>4 returns whole pixels. An unscaled point
					// therefore gets offset 0; for x=0, -8*size+8*size+8 = 8 and 8>>4 = 0.
					int cx = 8*(size+1);
					int cy = 8*(size+1);
					int midcx = 16*x - 8*size;
					int midcy = 16*y - 8*size;
					int range = skew.range;
					int max = (int) Math.sqrt((double) size*size*128.0);
					int scaledY = size * midcy / size;
					{
						// The exact centre has zero distance, so it is left unscaled and never
						// divided by.
						if (scaledY!=0 || midcx!=0)
						{
							int target;
							int distance = (int) Math.sqrt((double) scaledY*scaledY + midcx*midcx);
							// theta in -pi..pi becomes an index by multiplying by stepSize and
							// dividing by pi; negative indices are wrapped by adding 2*stepSize.
							double theta = Math.atan2(midcy, midcx);
							theta *= skew.stepSize;
							theta /= 3.1416;
							int angleIndex = (int)theta;
							if (angleIndex<0)
							{
								angleIndex += 2*skew.stepSize;
							}
							int influence = 0;
							// influence = distance*max/target, so a direction whose table entry is
							// positive pulls points towards the centre.
							target = max + skew.table[angleIndex];
							if (target>0)
							{
								influence = distance * max / target;
							}
							// A non-positive target or a zero influence puts the point on the
							// centre.
							if (influence>0)
							{
								midcx = midcx * influence / distance;
								midcy = midcy * influence / distance;
							}
							else
							{
								midcx = 0;
								midcy = 0;
							}
						}					
					}
					midcx += cx;
					midcy += cy; 
					// Stores the displaced position minus the original, in whole pixels.
					offset[0] = (midcx>>4) - x;
					offset[1] = (midcy>>4) - y;
					offsetMap[index++] = offset[0];
					offsetMap[index++] = offset[1];
				}
			}
		}
	}
}
