package deform.engine;

import android.graphics.Rect;

import java.util.TimerTask;

public class AnimationTask extends TimerTask {

	public DeformEditor view;
	
	@Override
	public void run() {
		
		// lerp runs from 0 to strength. Crossing either end flips animationStep, so the animation
		// bounces.
		int lerp = view.animationFrame * view.strength / 10;
		if (lerp < 0) {
			view.animationStep = -view.animationStep;
			lerp = 0;
		}
		// For example, with strength 20 and animationFrame 11, lerp is 22. It is clamped to 20 and
		// the direction reverses.
		if (lerp > view.strength) {
			view.animationStep = -view.animationStep;
			lerp = view.strength;
		}

        // When there is no image data, the step is skipped and animationFrame does not advance.
        if (view.offsets == null || view.croppedBitmap == null)
            return;
        
		view.applyWarp(new Rect(0,0, view.imageWidth, view.imageHeight), lerp, false);
    	
	    view.animationFrame += view.animationStep;

        DeformInteraction renderListener = view.renderListener;

        if (renderListener != null) {
            renderListener.refresh();
            renderListener.showStrength(lerp);
        }

	}

	public AnimationTask (DeformEditor inview) {
		view = inview;
	}
	
}
