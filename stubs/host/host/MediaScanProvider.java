// Stand-in for the device's media provider: MediaScannerConnection hands each file to scan to its
// call("scan_file", path); install() registers it, and the paths are kept in scanned.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaScanProvider extends ContentProvider {
    public static final List<String> scanned = new CopyOnWriteArrayList<>();

    public static void install() {
        scanned.clear();
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every call is recorded whatever its method name, and no file is read or added to the
        // media database as the device's provider would do.
        scanned.add(arg);
        return new Bundle();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
