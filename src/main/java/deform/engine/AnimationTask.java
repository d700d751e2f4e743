package deform.engine;

import android.graphics.Rect;

import java.util.TimerTask;

public class AnimationTask extends TimerTask {

	public DeformEditor editor;
	
	@Override
	public void run() {
		
		// lerp runs from 0 to strength. Crossing either end flips animationStep, so the animation
		// bounces.
		int lerp = editor.animationFrame * editor.strength / 10;
		if (lerp < 0) {
			editor.animationStep = -editor.animationStep;
			lerp = 0;
		}
		// For example, with strength 20 and animationFrame 11, lerp is 22. It is clamped to 20 and
		// the direction reverses.
		if (lerp > editor.strength) {
			editor.animationStep = -editor.animationStep;
			lerp = editor.strength;
		}

        // When there is no image data, the step is skipped and animationFrame does not advance.
        if (editor.offsets == null || editor.croppedBitmap == null)
            return;
        
		editor.applyWarp(new Rect(0,0, editor.imageWidth, editor.imageHeight), lerp, false);
    	
	    editor.animationFrame += editor.animationStep;

        DeformInteraction renderListener = editor.renderListener;

        if (renderListener != null) {
            renderListener.refresh();
            renderListener.showStrength(lerp);
        }

	}

	public AnimationTask (DeformEditor editor) {
		this.editor = editor;
	}
	
}
