/*
 * Manages a temp folder under the external storage directory. When storage is mounted,
 * construction creates the folder and deletes entries older than six hours. uniqueFilePath then
 * builds unused file paths there, creating the folder lazily if needed.
 */
package deform.engine;

import android.os.Environment;

import java.io.File;

public class ExternalStorageCache
{
	public String appFolder;
	public String cacheDir;
	
	public ExternalStorageCache(String path) 
	{
		cacheDir = null;
		appFolder = path;
		boolean isSDPresent = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
        if (isSDPresent)
        {        	
        	initCacheDir();
    		File file = new File(cacheDir);		
			// listFiles returns null if the folder can't be listed, and then nothing is deleted.
			File[] list = file.listFiles();
			int count = 0;
			if (list!=null)
			{
				count = list.length;
				long now = System.currentTimeMillis();
				// files older than six hours are removed
				int maxAge = 6*60*60*1000;
				for (int i=0;i<count;i++) 
				{
					if (now-list[i].lastModified()>maxAge)
					{
						list[i].delete();
					}
				}
			}
        }
	}
	
	/**
	 * Returns null when storage is not mounted. Otherwise it tries prefix+suffix+ext first, then
	 * inserts 1, 2, ... before ext until no file exists; for example, if "a_b.png" exists, the
	 * next candidate is "a_b1.png".
	 */
	public String uniqueFilePath(String prefix,String suffix,String ext)
	{		
		boolean isSDPresent = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());

        if (!isSDPresent)
        {
        	return null;
        }
        
        if (cacheDir==null)
        {
        	initCacheDir();
        }
		
		String result = cacheDir + prefix + suffix + ext;
		File file = new File(result); 
		if (!file.exists())
		{
			return result;
		}
		else
		{
			int num = 1;
			String candidate;
			while(true)
			{
				candidate = cacheDir + prefix + suffix + Integer.toString(num) + ext;
				file = new File(candidate); 
				if (!file.exists())
				{
					break;
				}
				num++;
			}
			return candidate;
		}
	}
	
	public final void initCacheDir()
	{
		// appFolder is taken relative to the external storage root.
		cacheDir = Environment.getExternalStorageDirectory() + "/" + appFolder + "/temp";			    
    	File tempDir = new File(cacheDir);
    	tempDir.mkdirs();
    	// The trailing slash lets callers append file names directly to cacheDir.
    	cacheDir += "/";
	}
}
