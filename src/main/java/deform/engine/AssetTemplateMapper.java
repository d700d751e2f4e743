/*
 * Loads a compressed lookup-map template from the app's assets, fits it to one detected face and
 * writes the resulting warp into the caller's srcData. computeRect reads seven header ints with
 * readInt, inflates the map, then scales the template's size and eye offset by the ratio of the
 * measured eye distance to par2. A LookupMapWarp fills a square buffer. The gaps in that buffer
 * are then averaged from their neighbours, and the rows that fall inside the image are copied into
 * srcData at two ints per pixel. The face rectangle is returned, or null when anything throws.
 */
package deform.engine;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.Inflater;

public class AssetTemplateMapper extends FaceRectMapper {

    public String templateName;
    public Activity activity;

    public AssetTemplateMapper(Activity act, String template) {
        templateName = template;
        activity = act;
    }

    // four bytes: a big-endian low 16-bit half followed by a big-endian high half
    public final int readInt(InputStream stream) {
        try {
            int low = stream.read() << 8 | stream.read();
            int high = stream.read() << 8 | stream.read();
            return high << 16 | low;
        }
        catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Rect computeRect(float eyesDist, PointF midPoint, int[] srcData, int imWidth, int imHeight) {

        try {

            // The header is read in fixed order: template width, height, centre x, centre y, par2,
            // inflated map size and compressed size, 28 bytes in all.
            InputStream stream = activity.getAssets().open("templates/" + templateName);
            int par1Width = readInt(stream);
            int par1Height = readInt(stream);
            int par1CenterX = readInt(stream);
            int par1CenterY = readInt(stream);
            int par2 = readInt(stream);
            int mapSize = readInt(stream);
            int compressedSize = readInt(stream);

            byte[] mapData, buf = new byte[compressedSize];
            // readFully takes exactly compressedSize bytes directly after the header, so the
            // header reads must come first.
            new DataInputStream(stream).readFully(buf);
            Inflater inflater = new Inflater();
            inflater.setInput(buf, 0, buf.length);
            mapData = new byte[mapSize];
            inflater.inflate(mapData);
            inflater.end();
            stream.close();

            // the mid point is shifted by a fraction of the eye distance
            float par1EyesDist = 32;

            // This changes the caller's PointF; faceRect passes a fresh one for each face. For
            // example, eyesDist 64 moves x right by 2 pixels.
            midPoint.x += eyesDist / par1EyesDist;
            int imEyeY = (int) midPoint.y;
            int imEyeX = (int) midPoint.x;

            // This is the template's eye position relative to its own centre, in template units.
            int templImageEyeX = par1Width / 2 - par1CenterX;
            int templImageEyeY = par1Height / 2 - par1CenterY;

            // Template offsets are scaled by eyesDist / par2 into image pixels.
            int imCenterX = imEyeX + (int) (templImageEyeX * eyesDist / par2);
            // For example, templImageEyeX 10, eyesDist 60 and par2 30 put the centre 20 pixels
            // right of the eye.
            int imCenterY = imEyeY + (int) (templImageEyeY * eyesDist / par2);
            int maxSize = Math.max(par1Width, par1Height);
            float effectEyeSize = maxSize * eyesDist / par2;

            // The cast applies to effectEyeSize before the multiply, giving the effect size as a
            // share of the shorter image side, times 50. For example, 200 pixels on a 400-pixel
            // side gives 25.
            int warpStrength = (int) effectEyeSize * 50 / Math.min(imWidth, imHeight);

            LookupMapWarp lw = new LookupMapWarp(mapData, par1Width, par1Height, warpStrength, 1, 0);
            lw.setCenter(imCenterX, imCenterY, imWidth, imHeight);

            Rect rect = lw.getBounds(imCenterX, imCenterY);
            int size = rect.width() / 2;
            int maxX = imWidth - 1;
            int maxY = imHeight - 1;

            // The buffer holds two ints (x, y) per pixel, and the row stride is side*2 ints. It is
            // zeroed before filter fills it.
            int[] warpBuf = lw.getBuffer();
            int len = warpBuf.length;
            for (int i = 0; i < len; i++)
                warpBuf[i] = 0;
            lw.filter(srcData, warpBuf, imCenterX, imCenterY);

            // side is the number of grid points per row and column of the warp buffer, which is
            // centred on the face.
            int side = size * 2 + 1;

            // even rows: fill odd columns from their horizontal neighbours
            int rowStart = 2;
            // idx starts at 2, the x slot of column 1, and moves 4 ints, which is two columns, per
            // step. rowStart skips two grid rows (side*4 ints) per pass. For side 5, columns 1 and
            // 3 sit at 2 and 6 and average slots 0 with 4 and 4 with 8.
            for (int y = 0; y < side; y += 2) {
                int idx = rowStart;
                for (int x = 1; x < side; x += 2) {
                    int leftX = warpBuf[idx - 2];
                    int leftY = warpBuf[idx - 1];
                    int rightX = warpBuf[idx + 2];
                    int rightY = warpBuf[idx + 3];
                    warpBuf[idx] = (leftX + rightX) / 2;
                    warpBuf[idx + 1] = (leftY + rightY) / 2;
                    idx += 4;
                }
                rowStart += side * 4;
            }

            // odd rows: fill from the rows above and below
            int rowStride = side * 2;
            rowStart = rowStride;
            // Each odd row starts one row stride (side*2 ints) after an even row. Every point
            // averages the same point in the filled rows directly above and below.
            for (int y = 1; y < side; y += 2) {
                int idx = rowStart;
                for (int x = 0; x < side; x++) {
                    int above = idx - rowStride;
                    int aboveX = warpBuf[above];
                    int aboveY = warpBuf[above + 1];
                    int below = idx + rowStride;
                    int belowX = warpBuf[below];
                    int belowY = warpBuf[below + 1];
                    warpBuf[idx] = (aboveX + belowX) / 2;
                    warpBuf[idx + 1] = (aboveY + belowY) / 2;
                    idx += 2;
                }
                rowStart += side * 4;
            }

            // offset is in pixels here and is doubled below into ints.
            int offset = rect.top * imWidth + rect.left;
            int sl = side - 2;
            int skipStart = 0;

            // Clipping: a rect wholly left of the image copies nothing, a left overhang skips its
            // first columns, and a right overhang past maxX shortens each row.
            if (rect.right <= 0)
                sl = 0;
            else
            if (rect.left < 0) {
                offset = rect.top * imWidth;
                skipStart = -rect.left;
                sl -= skipStart;
            } else
            if (rect.right >= maxX)
                sl -= rect.right - maxX;

            // With nothing to copy, srcData is left untouched but the rect is still returned.
            if (sl <= 0) return rect;
            int from = 2 * skipStart;
            offset *= 2;
            sl = sl * 2;
            // Rows outside 0..maxY-1 are skipped, but both offsets still advance so later rows
            // stay aligned.
            for (int y = rect.top; y < rect.bottom - 2; y++) {
                if (y >= 0 && y < maxY)
                    System.arraycopy(warpBuf, from, srcData, offset, sl);
                offset += imWidth * 2;
                from += rowStride;
            }

            return rect;

        } catch (Exception e) {
        }

        // Reached when the asset is missing or any step throws; the exception is swallowed.
        return null;
    }

}
