/*
 * A view that draws two bitmaps side by side, each fitted into half the width with its aspect
 * ratio kept and inset by a margin, with a frame bitmap drawn over each. The two frame bitmaps are
 * static, so they are loaded once and shared by every instance.
 */
package deform.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.cyrolia.jellify_deforme.R;

public class FramePreview extends View {

	public static Bitmap frame, frameHorizontal;

	public int imageWidth, imageHeight;
	
	public Bitmap rightBitmap = null;
	public Bitmap leftBitmap = null;
	
	public FramePreview(Context context) {
		super(context);

		if (frame == null)
			frame = ((BitmapDrawable)context.getResources().getDrawable(
                        R.drawable.frame)).getBitmap();

		if (frameHorizontal == null)
			frameHorizontal = ((BitmapDrawable)context.getResources().getDrawable(
                    R.drawable.frame_horz)).getBitmap();
	    
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Any exception, such as dividing by a zero imageHeight, silently ends this draw.
		try {
			
			int h = getHeight();
			int w = getWidth() / 2;
			if (h == 0 || w == 0) return;
	
			Rect bL = new Rect(), bR = new Rect();
			
			// This compares aspect ratios by cross-multiplying. For example, a 400x300 image in a
			// 200x200 half is width-limited: scaledH is 150 and top is 25.
			if (imageWidth * h > imageHeight * w) {
				// width is limiting
				bL.left = 0;
				bL.right = w;
				bR.left = w;
				bR.right = w * 2;
	
				int scaledH = w * imageHeight / imageWidth;
				bL.top = (h - scaledH) / 2;
				bL.bottom = bL.top + scaledH;
				bR.top = bL.top;
				bR.bottom = bL.bottom;
			} else {
				// height is limiting
				bL.top = 0;
				bR.top = 0;
				bL.bottom = h;
				bR.bottom = h;
				int scaledW = h * imageWidth / imageHeight;
				bL.left = (w - scaledW) / 2;
				bL.right = bL.left + scaledW;
				bR.left = bL.left + w;
				bR.right = bL.right + w;
			}
	
			// The margin is a twentieth of the half width, for example 10 for a half width of 200.
			int margin = w / 20;
			bL.top += margin;
			bR.top += margin;
			bL.left += margin;
			bR.left += margin;
			bL.right -= margin;
			bR.right -= margin;
			bL.bottom -= margin;
			bR.bottom -= margin;
			
			Rect imageRect = new Rect(0, 0, imageWidth, imageHeight);
			// Landscape images get the horizontal frame; square and portrait images get the
			// upright one.
			Bitmap currentFrame = imageWidth > imageHeight ? frameHorizontal : frame;
			Rect frameRect = new Rect(0, 0, currentFrame.getWidth(), currentFrame.getHeight());
			
			if (leftBitmap != null) {
				canvas.drawBitmap(leftBitmap, imageRect, bL, null);
				canvas.drawBitmap(currentFrame, frameRect, bL, null);
			}
			if (rightBitmap != null) {
				canvas.drawBitmap(rightBitmap, imageRect, bR, null);
				canvas.drawBitmap(currentFrame, frameRect, bR, null);
			}
		
		} catch (Exception e) {
		}
	
	}

}
