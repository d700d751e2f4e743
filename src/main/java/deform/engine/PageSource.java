package deform.engine;

import android.os.Handler;

/**
 * Listeners are Handler instances, and adding or removing one reports its outcome as a boolean.
 */
public interface PageSource
{
	public String getSourceName();
	public boolean addListener(Handler listener);
	public boolean removeListener(Handler listener);
}
