/*
 * Mesh warp filter that pushes each sampled point against the offset already stored for it in src,
 * weighted by a falloff of its distance from the centre. filter walks every second row and column
 * of the bounds from getBounds, reads that point's offset pair from src, and stores the point that
 * warpPoint computes into the dst patch.
 */
package deform.engine;

import android.graphics.Rect;

public class InvertedWarpFilter extends DeformerBase {

    /**
     * Warps the mesh around the given touch point against its current offsets.
     */
    @Override
    public void filter(int[] src, int[] dst, int x, int y) {

        if (x == -4000 || y == -4000) {
            return;
        }

        Rect bounds = getBounds(x, y);
        int[] coords = new int[2];
        // src holds two ints per pixel, so the pixel index is doubled (gridIdx) before reading.
        int srcIdx = (bounds.top * width) + bounds.left;
        int outIdx = 0;

        for (int row = bounds.top; row < bounds.bottom; row += 2) {
            if (row < 0 || row >= height) {
                srcIdx += width * 2;
                // Rows outside the image still advance both indices, so later rows stay aligned
                // with the bounds.
                outIdx += size * 4;
                continue;
            }

            int col = bounds.left;
            int rowSrc = srcIdx;
            int rowOut = outIdx;

            while (col < bounds.right) {
                if (col > 0 && col < width) {
                    int xOffset = col - centerX;
                    int yOffset = row - centerY;
                    int gridIdx = rowSrc * 2;
                    // Same distance term as the radial filters; the product with scale is divided
                    // by 8 here and by 4096 with the offset: offset 64 with strength 2048 gives
                    // -32.
                    int strength = falloff(64 * (yOffset * yOffset + xOffset * xOffset) / radiusSq) * scale / 8;

                    warpPoint(col, row, src, rowSrc,
                            (-src[gridIdx] * strength) / 4096,
                            (-src[gridIdx + 1] * strength) / 4096, coords);

                    dst[rowOut] = coords[0];
                    dst[rowOut + 1] = coords[1];
                }

                col += 2;
                // dst stores a pair per pixel of a patch that is size pixels wide, so a 2-column
                // step moves 4 ints and a 2-row step moves size*4.
                rowOut += 4;
                rowSrc += 2;
            }

            srcIdx += width * 2;
            outIdx += size * 4;
        }
    }

    public InvertedWarpFilter(int percent, int scale, int mode) {
        super(percent, scale, mode);
        enabled = true;
    }
}
