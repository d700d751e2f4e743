/*
 * A comparator over file-name strings that sorts newer last-modified times first. Each name is
 * joined to directory by plain concatenation, so directory must end with a separator.
 */
package deform.engine;

import com.cyrolia.jellify_deforme.StartActivity;

import java.io.File;
import java.util.Comparator;

public class NewestFirstComparator implements Comparator {

    /**
     * Orders file names inside a directory by last-modified time, newest first.
     */
    public final String directory;

    public NewestFirstComparator(StartActivity mainActivity, String dir) {

        this.directory = dir;
    }

    @Override
    public int compare(Object o1, Object o2) {

        // Both arguments must be Strings. A missing file reports lastModified 0, so it sorts after
        // every existing file.
        File fl1 = new File(directory + ((String) o1));
        File fl2 = new File(directory + ((String) o2));

        if (fl1.lastModified() < fl2.lastModified()) {
            return 1;
        } else if (fl1.lastModified() > fl2.lastModified()) {
            return -1;
        } else {
            return 0;
        }
    }

}
