/*
 * Tests the native renderer through DeformerDoc's static calls on small generated bitmaps. Each
 * call returns 0 on success and sets progress[0] to 100. The mesh holds two ints per pixel, x then
 * y, so the arrays are W*H*2 long and the x offsets sit at even indices. The tests check that a
 * zero mesh copies the photo and a uniform x offset of 64 shifts it by one pixel. They also check
 * that rectangle calls write only inside their rectangle, the three hand-draw effects differ from
 * the photo and from each other, and a mesh or bitmap whose size doesn't match is refused with a
 * non-zero result.
 */
package com.cyrolia.jellify_deforme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native renderer through DeformerDoc; the mesh has one point per pixel, 64 = one pixel. */
@RunWith(RobolectricTestRunner.class)
public class DeformerDocTest {
    /**
     * A small image keeps each mesh at 2400 ints.
     */
    static final int W = 40, H = 30;

    /**
     * Builds a disc of radius w/4 in one colour on a background where red grows with x, green
     * grows with y, and blue alternates 0/200 in 4-pixel squares. For example, (0,0) is black and
     * (4,0) has blue 200. The per-column red step of about 6 makes a one-pixel shift visible.
     */
    static Bitmap photo(int w, int h) {
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean disc = Math.hypot(x - w / 2.0, y - h / 2.0) < w / 4.0;
                px[y * w + x] = disc ? Color.rgb(240, 200, 40)
                        : Color.rgb(x * 255 / w, y * 255 / h, (x / 4 + y / 4) % 2 * 200);
            }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /**
     * The refusal test relies on a new bitmap being all zero.
     */
    static Bitmap blank() {
        return Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void zeroMeshCopiesTheImage() {
        Bitmap orig = photo(W, H), img = blank();
        int[] progress = new int[1];
        // Both smoothing modes run into the same output, and the second pass must again give an
        // exact copy.
        for (int smooth = 0; smooth < 2; smooth++) {
            assertEquals(0, DeformerDoc.calcImgFullSize(orig, img, new int[W * H * 2], W, H, smooth, progress));
            assertArrayEquals(pixels(orig), pixels(img));
            assertEquals(100, progress[0]);
        }
    }

    @Test
    public void onePixelOffsetShiftsTheImage() {
        Bitmap orig = photo(W, H), img = blank();
        int[] mesh = new int[W * H * 2];
        // Only the x offsets are set. Per the shift check below, output (x, y) takes source (x+1,
        // y), so the last column is skipped because its source lies outside.
        for (int i = 0; i < mesh.length; i += 2) mesh[i] = 64;
        assertEquals(0, DeformerDoc.calcImgFullSize(orig, img, mesh, W, H, 1, new int[1]));
        int[] o = pixels(orig), p = pixels(img);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W - 1; x++) assertEquals(o[y * W + x + 1], p[y * W + x]);
    }

    @Test
    public void rectCallChangesOnlyItsRectangle() {
        Bitmap orig = photo(W, H), img = blank();
        // The rectangle calls that follow get no mesh of their own, so a zero-mesh full call runs
        // first. Its output is then blacked out, so only their writes show.
        assertEquals(0, DeformerDoc.calcImgFullSize(orig, img, new int[W * H * 2], W, H, 0, new int[1]));
        img.eraseColor(Color.BLACK);
        int[] progress = new int[1];
        // cells from (5, 3): 4 rows down, 6 columns across
        assertEquals(0, DeformerDoc.calcImgRectNoInterpolate(orig, img, 5, 3, 4, 6, progress, 1));
        assertEquals(100, progress[0]);
        int[] o = pixels(orig), p = pixels(img);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                // Six columns from 5 end before 11, and four rows from 3 end before 7: 24 pixels
                // copied, and every other pixel must stay black.
                boolean in = x >= 5 && x < 11 && y >= 3 && y < 7;
                assertEquals(in ? o[y * W + x] : Color.BLACK, p[y * W + x]);
            }
        img.eraseColor(Color.BLACK);
        // Rows H and columns W from the origin cover the whole image, so the result must equal the
        // photo.
        assertEquals(0, DeformerDoc.calcImgRectInterpolate(orig, img, 0, 0, H, W, progress, 0));
        assertArrayEquals(o, pixels(img));
    }

    @Test
    public void threeEffectsDifferFromPhotoAndEachOther() {
        Bitmap orig = photo(72, 72);
        int[][] out = new int[4][];
        // The photo itself is the fourth image, so each effect must also differ from its input.
        out[3] = pixels(orig);
        for (int k = 0; k < 3; k++) {
            Bitmap img = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
            assertEquals(0, DeformerDoc.effectHandDraw(orig, img, k));
            out[k] = pixels(img);
        }
        for (int a = 0; a < 4; a++)
            for (int b = a + 1; b < 4; b++) {
                int differ = 0;
                for (int i = 0; i < out[a].length; i++) {
                    int ca = out[a][i], cb = out[b][i];
                    // Sum of absolute channel differences; above 60 counts as a visible change.
                    int d = Math.abs(Color.red(ca) - Color.red(cb)) + Math.abs(Color.green(ca) - Color.green(cb))
                            + Math.abs(Color.blue(ca) - Color.blue(cb));
                    if (d > 60) differ++;
                }
                // More than a fifth of 72*72 = 5184 pixels means at least 1037 changed pixels for
                // every one of the six pairs.
                assertTrue(a + " vs " + b + ": " + differ, differ > out[a].length / 5);
            }
    }

    @Test
    public void meshThatDoesNotFitIsRefused() {
        Bitmap orig = photo(W, H), img = blank();
        int[] progress = new int[1];
        // The mesh length is only W*H, half of what W by H needs.
        assertNotEquals(0, DeformerDoc.calcImgFullSize(orig, img, new int[W * H], W, H, 1, progress));
        // A width of 1 doesn't match the 40-pixel bitmaps.
        assertNotEquals(0, DeformerDoc.calcImgFullSize(orig, img, new int[W * H * 2], 1, H, 1, progress));
        // The source is one row taller than the output and the mesh.
        assertNotEquals(0, DeformerDoc.calcImgFullSize(orig, photo(W, H + 1), new int[W * H * 2], W, H, 1, progress));
        // None of the refused calls may have written to the output.
        assertArrayEquals(new int[W * H], pixels(img));
    }
}
