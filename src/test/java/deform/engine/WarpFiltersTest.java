/*
 * Tests warp filters, touch targets and a template mask on offset meshes holding an (x, y) pair
 * per pixel. run places a filter, clears its own buffer and fills it through filter; change
 * subtracts the stored mesh from that buffer, so each test reads what one run added at an image
 * point. changesOnlyInside checks a target's writes against the rectangle it returns on a blank
 * 200 x 200 mesh.
 */
package deform.engine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarpFiltersTest {

    /**
     * A 100 x 100 mesh of (x, y) offset pairs, zero unless a test fills it.
     */
    static final int W = 100, H = 100;
    int[] mesh = new int[W * H * 2];
    /**
     * Set by run and read by change: the last filter, its buffer and its bounds in image
     * coordinates.
     */
    int[] buf;
    DeformerBase f;
    Rect r;

    // Moves f's centre from (fx, fy) to (x, y), runs it there, and checks that a corner of its
    // bounds, outside the radius, keeps the stored offset.
    void run(DeformerBase filter, int fx, int fy, int x, int y) {
        // setCenter is called twice so the filter sees the move from (fx, fy) to (x, y); the
        // cleared buffer keeps only what filter writes.
        f = filter;
        f.setCenter(fx, fy, W, H);
        f.setCenter(x, y, W, H);
        r = f.getBounds(x, y);
        buf = f.getBuffer();
        Arrays.fill(buf, 0);
        f.filter(mesh, buf, x, y);
        // The buffer is f.size wide and indexed from the bounds' top-left corner.
        assertArrayEquals(at(mesh, r.left + 2, r.top + 2, W), at(buf, 2, 2, f.size));
    }

    static int[] at(int[] m, int x, int y, int w) {
        // Pairs are interleaved, so point (x, y) of a w-wide mesh starts at (y * w + x) * 2; e.g.
        // (3, 1) in a 100-wide mesh is index 206.
        int i = (y * w + x) * 2;
        return new int[] {m[i], m[i + 1]};
    }

    // The change the last run made at image point x, y.
    int[] change(int x, int y) {
        int[] b = at(buf, x - r.left, y - r.top, f.size), m = at(mesh, x, y, W);
        return new int[] {b[0] - m[0], b[1] - m[1]};
    }

    @Test
    public void movePushesAlongTheDrag() {
        // Every stored offset becomes (64, 64).
        Arrays.fill(mesh, 64);
        // Dragging 10 px right must give an x change below -256 with y unchanged; dragging 10 px
        // up must give a y change above 256.
        run(new RadialWarp(20, 128, 0), 40, 50, 50, 50);
        // The point now shows what lay behind it, so the picture moves with the finger.
        int[] right = change(50, 50);
        assertTrue(right[0] < -256 && right[1] == 0);
        run(new RadialWarp(20, 128, 0), 50, 60, 50, 50);
        int[] up = change(50, 50);
        assertTrue(up[0] == 0 && up[1] > 256);
        int[] before = buf.clone();
        // A centre far outside the mesh must leave the buffer untouched.
        f.filter(mesh, buf, -4000, -4000);
        assertArrayEquals(before, buf);
    }

    @Test
    public void zoomInPullsTowardTheCentreAndZoomOutPushesAway() {
        // Zoom-in must make a point 6 px right go negative in x and one 6 px above go positive in
        // y; the reverse filter must give the opposite signs.
        run(new RadialWarpFilter(20, 256, 0), 50, 50, 50, 50);
        assertTrue(change(56, 50)[0] < 0);
        assertTrue(change(50, 44)[1] > 0);
        run(new ReverseRadialWarpFilter(20, 256, 0), 50, 50, 50, 50);
        assertTrue(change(56, 50)[0] > 0);
        assertTrue(change(50, 44)[1] < 0);
    }

    @Test
    public void rotateTurnsBothWays() {
        // Opposite angles must turn opposite ways: the y change 6 px right of centre is negative
        // for 64 and positive for -64.
        run(new WaveWarp(20, 64, 0), 50, 50, 50, 50);
        int right = change(56, 50)[1];
        run(new WaveWarp(20, -64, 0), 50, 50, 50, 50);
        int left = change(56, 50)[1];
        assertTrue(right < 0 && left > 0);
    }

    @Test
    public void bombJitters() {
        run(new JellyWarpEffect(20, 64, 0), 50, 50, 50, 50);
        int moved = 0;
        // Sums the absolute change over an 11 x 11 grid of even points around the centre; any
        // nonzero total counts as jitter.
        for (int y = 40; y <= 60; y += 2)
            for (int x = 40; x <= 60; x += 2)
                moved += Math.abs(change(x, y)[0]) + Math.abs(change(x, y)[1]);
        assertTrue(moved > 0);
        // The jitter's control points alternate between the low and the high end of the range.
        assertTrue(Arrays.stream(new CurveTable(2, 3200, 30, 101).table).max().getAsInt() >= 2400);
    }

    @Test
    public void undoBrushPullsStoredOffsetsTowardZero() {
        // Offsets of 640 everywhere, so the centre's result must lie strictly between 0 and 640 in
        // both parts.
        Arrays.fill(mesh, 640);
        run(new InvertedWarpFilter(20, 256, 0), 50, 50, 50, 50);
        int[] kept = at(buf, 50 - r.left, 50 - r.top, f.size);
        assertTrue(kept[0] > 0 && kept[0] < 640 && kept[1] > 0 && kept[1] < 640);
    }

    // Runs the target on a blank 200 by 200 mesh and checks it changed points only inside the
    // rectangle it returned.
    static void changesOnlyInside(FaceRectMapper target, float step, PointF p) {
        int[] m = new int[200 * 200 * 2];
        // computeRect writes into m and returns its rect; entry i belongs to pixel (i / 2 % 200, i
        // / 400), e.g. i = 801 is pixel (0, 2).
        Rect rect = target.computeRect(step, p, m, 200, 200);
        int changed = 0;
        for (int i = 0; i < m.length; i++)
            if (m[i] != 0) {
                changed++;
                assertTrue(rect.contains(i / 2 % 200, i / 400));
            }
        assertTrue(changed > 0);
    }

    @Test
    public void touchTargetsChangeOnlyTheirRect() {
        changesOnlyInside(new SingleSpotWarp(), 40, new PointF(100, 80));
        changesOnlyInside(new PairedPointWarp(), 40, new PointF(100, 80));
        changesOnlyInside(new ArrowTouchArea(), 54, new PointF(100, 80));
        changesOnlyInside(new SweepWarp(), 40, new PointF(100, 80));
    }

    @Test
    public void maskChangesOnlyItsRect() throws Exception {
        // Header: an 8 by 8 map centred at (4, 4), template eye distance 8, the map size and the
        // packed size; every map entry moves by (64, 0).
        ByteBuffer map = ByteBuffer.allocate(8 * 8 * 8).order(ByteOrder.LITTLE_ENDIAN);
        // 64 little-endian int pairs of (64, 0), 512 bytes, matching the header's map size.
        for (int i = 0; i < 64; i++)
            map.putInt(64).putInt(0);
        Deflater deflater = new Deflater();
        deflater.setInput(map.array());
        deflater.finish();
        // deflate returns how many bytes it wrote, the packed size recorded in the header.
        byte[] packed = new byte[1024];
        int packedSize = deflater.deflate(packed);
        ByteArrayOutputStream mask = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(mask);
        // Each header value goes out as two big-endian shorts, low 16 bits first; e.g. 512 gives
        // bytes 02 00 00 00.
        for (int v : new int[] {8, 8, 4, 4, 8, 512, packedSize}) {
            out.writeShort(v);
            out.writeShort(v >> 16);
        }
        out.write(packed, 0, packedSize);
        // The mask sits in a zip under assets/templates, so an AssetManager given that zip serves
        // it as templates/test.msk.
        File apk = File.createTempFile("mask", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/templates/test.msk"));
            zip.write(mask.toByteArray());
        }
        // A new AssetManager with only this zip added, returned by an Activity subclass so the
        // mapper reads the mask from it.
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getPath());
        Activity activity = new Activity() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        changesOnlyInside(new AssetTemplateMapper(activity, "test.msk"), 40, new PointF(100, 100));
    }
}
