package deform.engine;

import android.graphics.Rect;

import java.util.TimerTask;

public class AnimationTask extends TimerTask {

	public DeformEditor view;
	
	@Override
	public void run() {
		
		// lerp runs from 0 to strength. Crossing either end flips spareCount, so the animation
		// bounces.
		int lerp = view.pendingCount * view.strength / 10;
		if (lerp < 0) {
			view.spareCount = -view.spareCount;
			lerp = 0;
		}
		// For example, with strength 20 and pendingCount 11, lerp is 22. It is clamped to 20 and
		// the direction reverses.
		if (lerp > view.strength) {
			view.spareCount = -view.spareCount;
			lerp = view.strength;
		}

        // When there is no image data, the step is skipped and pendingCount does not advance.
        if (view.offsets == null || view.croppedBitmap == null)
            return;
        
		view.applyWarp(new Rect(0,0, view.imageWidth, view.imageHeight), lerp, false);
    	
	    view.pendingCount += view.spareCount;

        DeformInteraction renderListener = view.renderListener;

        if (renderListener != null) {
            renderListener.refresh();
            renderListener.setMode(lerp);
        }

	}

	public AnimationTask (DeformEditor inview) {
		view = inview;
	}
	
}
