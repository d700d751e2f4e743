package deform.engine;

import android.os.Handler;

/**
 * Exports what is shared, an animation or an image, to a new file whose path getSharePath then
 * gives, reporting progress and the end to the handler; false when no file path is available.
 */
public interface PageSource
{
	public String getSharePath();
	public boolean shareAnimation(Handler handler);
	public boolean shareImage(Handler handler);
}
