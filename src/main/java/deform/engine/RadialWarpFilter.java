/*
 * Warp filter that moves each grid point by its negated offset from the centre, scaled by scale
 * and by a falloff of the squared distance. filter walks every second row and column of the bounds
 * from getBounds and writes the point that warpPoint returns into dst, two ints per pixel.
 */
package deform.engine;

import android.graphics.Rect;

public class RadialWarpFilter extends DeformerBase {

    /**
     * Applies the radial warp around the given touch point.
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
            // Rows outside the image still advance both indices, so later rows keep their
            // positions in src and dst.
            if (row < 0 || row >= height) {
                srcIdx += width * 2;
                outIdx += size * 4;
                continue;
            }

            int col = bounds.left;
            int rowSrc = srcIdx;
            int rowOut = outIdx;

            while (col < bounds.right) {
                // Only columns 1..width-1 are processed; the other dst entries keep their previous
                // contents.
                if (col > 0 && col < width) {
                    int xOffset = col - centerX;
                    int yOffset = row - centerY;
                    // The falloff input is 64·d²/radiusSq: offsets (3, 4) with radiusSq 100 give
                    // 64·25/100 = 16.
                    int strength = (2 * scale) * falloff(64 * (yOffset * yOffset + xOffset * xOffset) / radiusSq);

                    // Integer division truncates toward zero: offset (10, 0) with strength 2048
                    // gives (-5, 0), while offset (3, 0) with strength 1000 gives 0.
                    warpPoint(col, row, src, rowSrc,
                            (-xOffset * strength) / 4096,
                            (-yOffset * strength) / 4096, coords);

                    dst[rowOut] = coords[0];
                    dst[rowOut + 1] = coords[1];
                }

                col += 2;
                // dst rows are size pixels wide at two ints per pixel, hence 4 ints per 2-column
                // step and size*4 per 2-row step.
                rowOut += 4;
                rowSrc += 2;
            }

            srcIdx += width * 2;
            outIdx += size * 4;
        }
    }

    public RadialWarpFilter(int percent, int scale, int mode) {
        super(percent, scale, mode);
        enabled = true;
    }
}
