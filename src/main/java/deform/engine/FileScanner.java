/*
 * Asks the media scanner to index one file. The constructor connects, the scan starts once the
 * connection is up, and the connection is closed when the scan reports completion. Creating the
 * object is enough to start the whole sequence.
 */
package deform.engine;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class FileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public File file;
    public MediaScannerConnection msc;

    public FileScanner(Context context, File file) {
        this.file = file;
        msc = new MediaScannerConnection(context, this);
        msc.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        msc.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        msc.disconnect();
    }

}
