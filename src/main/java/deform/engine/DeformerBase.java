package deform.engine;

import android.graphics.Rect;

/**
 * Common base of the warp filters. A filter moves the points of the offset mesh (two ints per
 * image pixel, x then y, in 64ths of a pixel) inside a square of side 2*radius around a touch point
 * and writes the new offsets into a buffer of size by size cells, two ints each.
 */
public abstract class DeformerBase {

    // Percent of the shorter image side that gives the radius, the scale of the effect, and the
    // strength mode (0 full, 1 two thirds, 2 half of the drag length).
    public int percent, scale, mode;
    // -4000 marks an unset centre.
    public int centerX = -4000, centerY = -4000;
    public int width, height, maxX, maxY;
    public int radius, radiusSq, size;
    // The drag direction: angle from atan2(dx, dy), its sine and cosine scaled by 64.
    public double angle;
    public int sinAngle, cosAngle;
    // The drag length of the last move and the largest so far.
    public int amount, maxAmount;
    public double frequency = 1.0;
    // True for the filters that keep working while the finger is held still.
    public boolean enabled;
    public int[] buffer;

    public DeformerBase(int percent, int scale, int mode) {
        this.percent = percent;
        this.scale = scale;
        this.mode = mode;
    }

    /**
     * Writes the moved offsets of the mesh in around the point x, y into out, row by row from the
     * top-left corner of getBounds(x, y), size cells a row. Nothing is written for -4000.
     */
    public abstract void filter(int[] in, int[] out, int x, int y);

    /**
     * Moves the centre to x, y for an image of width by height, taking the drag direction and
     * length from the previous centre.
     */
    public void setCenter(int x, int y, int width, int height) {
        if (centerX == -4000) {
            centerX = x;
            centerY = y;
        }
        int dx = x - centerX;
        int dy = y - centerY;
        angle = Math.atan2(dx, dy);
        sinAngle = (int)(64*Math.sin(angle));
        cosAngle = (int)(64*Math.cos(angle));
        centerX = x;
        centerY = y;

        this.width = width;
        maxX = this.width - 1;
        this.height = height;
        maxY = this.height - 1;

        amount = (int)Math.max( 2.0d, Math.sqrt( (double) dx*dx + dy*dy ) );
        amount = Math.min( radius/2, amount );
        switch ( mode ) {
        case 1:
            amount = 2*amount/3;
            break;
        case 2:
            amount = amount/2;
            break;
        }
        maxAmount = Math.max(maxAmount, amount);
        radius = Math.min(width, height) * percent / 100;
        size = 2*radius+1;
        radiusSq = radius * radius;
        this.width = width;
        this.height = height;
    }

    /**
     * The square the filter changes around x, y.
     */
    public Rect getBounds(int x, int y) {
        return new Rect(x - radius, y - radius, x + radius, y + radius);
    }

    public int[] buildOffsets() {
        return new int[2*size*size];
    }

    /**
     * The buffer for filter's output, kept while size stays the same.
     */
    public int[] getBuffer() {
        if (buffer == null || buffer.length != 2*size*size)
            buffer = buildOffsets();
        return buffer;
    }

    /**
     * Weight of the effect for d = 64*distance²/radius²: 64 at the centre falling smoothly to 0 at
     * the rim (64) and beyond.
     */
    public int falloff(int d) {
        return d < 64 ? (64 - d)*(64 - d)/64 : 0;
    }

    /**
     * Moves the mesh point x, y (at index y*width + x) by dx, dy and writes its new offset into
     * out: the move plus the offset stored where the point lands, read between the four nearest
     * points. The landing point is kept inside the image.
     */
    public void warpPoint(int x, int y, int[] mesh, int index, int dx, int dy, int[] out) {
        int fx = Math.max(0, Math.min(maxX << 6, (x << 6) + dx));
        int fy = Math.max(0, Math.min(maxY << 6, (y << 6) + dy));
        int px = fx >> 6, py = fy >> 6, ax = fx & 63, ay = fy & 63;
        int i00 = (index + (py - y)*width + px - x)*2;
        int i01 = px < maxX ? i00 + 2 : i00;
        int down = py < maxY ? width*2 : 0;
        for (int k = 0; k < 2; k++) {
            int top = mesh[i00 + k]*(64 - ax) + mesh[i01 + k]*ax;
            int bottom = mesh[i00 + down + k]*(64 - ax) + mesh[i01 + down + k]*ax;
            out[k] = (top*(64 - ay) + bottom*ay)/4096;
        }
        out[0] += fx - (x << 6);
        out[1] += fy - (y << 6);
    }

    /**
     * Runs filter at x, y and writes its result into the mesh: the cells the filter skips keep
     * their offsets or, on its odd rows and columns, take the mean of their two neighbours; cells on
     * the image's border stay put. Returns the square it may have changed.
     */
    public Rect warpMesh(int[] mesh, int x, int y) {
        Rect r = getBounds(x, y);
        int side = size;
        int[] buffer = getBuffer();
        for (int row = 0; row < side; row++)
            for (int col = 0; col < side; col++)
                if (r.left + col >= 0 && r.left + col < width && r.top + row >= 0 && r.top + row < height)
                    System.arraycopy(mesh, ((r.top + row) * width + r.left + col) * 2, buffer, (row * side + col) * 2, 2);
        filter(mesh, buffer, x, y);
        for (int row = 0; row < side; row += 2)
            for (int col = 1; col < side; col += 2)
                for (int k = (row * side + col) * 2, j = 0; j < 2; j++)
                    buffer[k + j] = (buffer[k + j - 2] + buffer[k + j + 2]) / 2;
        for (int row = 1; row < side; row += 2)
            for (int col = 0; col < side; col++)
                for (int k = (row * side + col) * 2, j = 0; j < 2; j++)
                    buffer[k + j] = (buffer[k + j - side * 2] + buffer[k + j + side * 2]) / 2;
        for (int row = 0; row < side; row++)
            for (int col = 0; col < side; col++)
                if (r.left + col > 0 && r.left + col < width - 1 && r.top + row > 0 && r.top + row < height - 1)
                    System.arraycopy(buffer, (row * side + col) * 2, mesh, ((r.top + row) * width + r.left + col) * 2, 2);
        return r;
    }
}
