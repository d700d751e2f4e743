/*
 * Mirror of RadialWarpFilter: it uses the same falloff strength, but moves each grid point along
 * its offset from the centre instead of against it.
 */
package deform.engine;

import android.graphics.Rect;

public class ReverseRadialWarpFilter extends DeformerBase {

    /**
     * Applies the reverse radial warp around the given touch point.
     */
    @Override
    public void filter(int[] src, int[] dst, int x, int y) {

        if (x == -4000 || y == -4000) {
            return;
        }

        Rect bounds = getBounds(x, y);
        int[] coords = new int[2];
        int srcIdx = (bounds.top * width) + bounds.left;
        int outIdx = 0;

        for (int row = bounds.top; row < bounds.bottom; row += 2) {
            // Rows outside the image still advance src and dst by two rows, so later rows keep
            // their positions.
            if (row < 0 || row >= height) {
                srcIdx += width * 2;
                outIdx += size * 4;
                continue;
            }

            int col = bounds.left;
            int rowSrc = srcIdx;
            int rowOut = outIdx;

            while (col < bounds.right) {
                // Column 0 and columns at or beyond width are skipped, leaving those dst entries
                // unchanged.
                if (col > 0 && col < width) {
                    int xOffset = col - centerX;
                    int yOffset = row - centerY;
                    // Same falloff input as the radial filter: offsets (6, 8) with radiusSq 400
                    // give 64 x 100 / 400 = 16.
                    int strength = (2 * scale) * falloff(64 * (yOffset * yOffset + xOffset * xOffset) / radiusSq);

                    // The sign is positive: offset (10, 0) with strength 2048 gives (5, 0), and
                    // truncation toward zero drops displacements below one pixel.
                    warpPoint(col, row, src, rowSrc,
                            (xOffset * strength) / 4096,
                            (yOffset * strength) / 4096, coords);

                    dst[rowOut] = coords[0];
                    dst[rowOut + 1] = coords[1];
                }

                col += 2;
                rowOut += 4;
                rowSrc += 2;
            }

            srcIdx += width * 2;
            outIdx += size * 4;
        }
    }

    public ReverseRadialWarpFilter(int percent, int scale, int mode) {
        super(percent, scale, mode);
        enabled = true;
    }
}
