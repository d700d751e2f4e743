/*
 * A filename filter that accepts names containing ".dfm" anywhere, not only as the ending. Names
 * with ".dfm2" contain it too.
 */
package deform.engine;

import com.cyrolia.jellify_deforme.StartActivity;

import java.io.File;
import java.io.FilenameFilter;

public class MediaFileFilter implements FilenameFilter {
    public MediaFileFilter(StartActivity activity) {

    }

    @Override
    public boolean accept(File file, String str) {
        return str.contains(".dfm2") || str.contains(".dfm");
    }


}
