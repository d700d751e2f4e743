/*
 * stdeformer: the native renderer behind com.cyrolia.jellify_deforme.DeformerDoc.
 *
 * Bitmaps are read and written only through android.graphics.Bitmap's own Java methods
 * (getWidth, getHeight, getPixels, setPixels), so one source serves a device and Robolectric.
 *
 * Offset mesh (pointCoord), in the layout and fixed point the warp filters of deform.engine use:
 *  - cols x rows points, row by row; point (c, r) holds dx at [2*(r*cols + c)], dy at [+1].
 *  - Offsets have 6 fraction bits: 64 is one grid step (WaveWarp builds them from sin and cos
 *    scaled by 64; the filters' strength/4096 factors keep that unit).
 *  - Point (c, r) sits on pixel (c*(W-1)/(cols-1), r*(H-1)/(rows-1)) of a W x H bitmap, so a grid
 *    step is (W-1)/(cols-1) pixels across and (H-1)/(rows-1) down. The editor's mesh has one point
 *    per pixel of its image (cols = imageWidth, rows = imageHeight): a step is one pixel and 64 is
 *    one pixel. Drawn into a larger bitmap, points and offsets scale together.
 *  - Output pixel p takes the colour of origImage at p + offset(p), offset(p) interpolated
 *    bilinearly between the four surrounding points; positions outside are clamped to the border.
 *
 * calcImgFullSize keeps a global reference to its pointCoord array with cols and rows. The rect
 * calls read that array's current contents, so the editor may change points in it and redraw
 * only the rectangle they cover.
 *
 * calcImgRect*(origImage, img, col, row, rectRow, rectCol, solveProgress, finalPass): col, row =
 * first grid cell (left, top); rectCol = number of cells across, rectRow = number of cells down.
 * Cell c covers the pixels ceil(c*step) <= x < ceil((c+1)*step), clipped to the bitmap. With one
 * point per pixel that is the pixel rectangle: pass Rect r as (r.left, r.top, r.height(), r.width()).
 * finalPass != 0 sets solveProgress[0] to 100 when done; otherwise progress is left alone.
 *
 * Return values: 0 done; 1 a bitmap is missing or the two differ in size; 2 the mesh does not fit
 * (null, cols or rows < 2, fewer than cols*rows*2 ints, or no calcImgFullSize yet for a rect
 * call); 3 unknown effect; 4 a Bitmap method threw (the exception is cleared); 5 out of memory.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

enum { OK, ERR_BITMAP, ERR_MESH, ERR_ARG, ERR_JAVA, ERR_MEMORY };

static jintArray meshRef; /* global reference to the last pointCoord of calcImgFullSize */
static int meshCols, meshRows;

/* ---- Bitmap access through Java ---- */

static int javaFailed(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

static jmethodID method(JNIEnv *env, jobject bmp, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jmethodID id = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    return id;
}

/* Size of both bitmaps, which must be equal. */
static int sizes(JNIEnv *env, jobject a, jobject b, int *w, int *h)
{
    if (!a || !b) return ERR_BITMAP;
    jmethodID gw = method(env, a, "getWidth", "()I"), gh = method(env, a, "getHeight", "()I");
    if (!gw || !gh) return javaFailed(env), ERR_JAVA;
    *w = (*env)->CallIntMethod(env, a, gw);
    *h = (*env)->CallIntMethod(env, a, gh);
    int bw = (*env)->CallIntMethod(env, b, gw), bh = (*env)->CallIntMethod(env, b, gh);
    if (javaFailed(env)) return ERR_JAVA;
    return *w > 0 && *h > 0 && *w == bw && *h == bh ? OK : ERR_BITMAP;
}

/* Copies the w x h block at (x, y) of the bitmap into px (getPixels) or from px (setPixels). */
static int transfer(JNIEnv *env, jobject bmp, jint *px, int x, int y, int w, int h, int write)
{
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (!arr) return javaFailed(env), ERR_MEMORY;
    jmethodID m = method(env, bmp, write ? "setPixels" : "getPixels", "([IIIIIII)V");
    if (m) {
        if (write) (*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
        (*env)->CallVoidMethod(env, bmp, m, arr, 0, w, x, y, w, h);
        if (!write && !(*env)->ExceptionCheck(env))
            (*env)->GetIntArrayRegion(env, arr, 0, w * h, px);
    }
    (*env)->DeleteLocalRef(env, arr);
    return javaFailed(env) ? ERR_JAVA : OK;
}

static void progress(JNIEnv *env, jintArray p, jint value)
{
    if (p && (*env)->GetArrayLength(env, p) > 0) (*env)->SetIntArrayRegion(env, p, 0, 1, &value);
}

/* ---- Deforming through the mesh ---- */

static int clampi(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }
static double lerp(double a, double b, double f) { return a + (b - a) * f; }

static jint nearest(const jint *src, int w, int h, double x, double y)
{
    return src[clampi((int)floor(y + 0.5), 0, h - 1) * w + clampi((int)floor(x + 0.5), 0, w - 1)];
}

static jint bilinear(const jint *src, int w, int h, double x, double y)
{
    x = x < 0 ? 0 : x > w - 1 ? w - 1 : x;
    y = y < 0 ? 0 : y > h - 1 ? h - 1 : y;
    int x0 = (int)x, y0 = (int)y, x1 = x0 + (x0 < w - 1), y1 = y0 + (y0 < h - 1);
    int fx = (int)((x - x0) * 256), fy = (int)((y - y0) * 256);
    unsigned a = src[y0 * w + x0], b = src[y0 * w + x1], c = src[y1 * w + x0], d = src[y1 * w + x1];
    unsigned out = 0;
    for (int s = 0; s < 32; s += 8) {
        int top = (a >> s & 255) * (256 - fx) + (b >> s & 255) * fx;
        int bot = (c >> s & 255) * (256 - fx) + (d >> s & 255) * fx;
        out |= (unsigned)((top * (256 - fy) + bot * fy) >> 16) << s;
    }
    return (jint)out;
}

/* Cell holding grid coordinate g on an axis of n points (the last point closes cell n-2). */
static int cellOf(double g, int n) { int c = (int)g; return c > n - 2 ? n - 2 : c; }

/* First pixel of cell c on an axis of n points and size pixels: ceil(c*(size-1)/(n-1)). */
static int cellStart(long long c, int n, int size)
{
    c = c < 0 ? 0 : c > n ? n : c;
    long long p = (c * (size - 1) + n - 2) / (n - 1);
    return p > size ? size : (int)p;
}

/* Draws pixels [x0,x1) x [y0,y1) of img (w x h) from orig through the kept mesh. */
static int render(JNIEnv *env, jobject orig, jobject img, int w, int h,
                  int x0, int y0, int x1, int y1, int smooth, jintArray prog)
{
    int cols = meshCols, rows = meshRows, rw = x1 - x0, rh = y1 - y0, err = OK;
    if (rw <= 0 || rh <= 0) return OK;
    double gxs = w > 1 ? (double)(cols - 1) / (w - 1) : 0;   /* grid steps per pixel */
    double gys = h > 1 ? (double)(rows - 1) / (h - 1) : 0;
    double pxs = (w - 1) / (64.0 * (cols - 1));               /* pixels per offset unit */
    double pys = (h - 1) / (64.0 * (rows - 1));
    int rlo = cellOf(y0 * gys, rows), rn = cellOf((y1 - 1) * gys, rows) + 2 - rlo;
    jint *src = malloc((size_t)w * h * sizeof(jint)), *out = malloc((size_t)rw * rh * sizeof(jint));
    jint *mesh = malloc((size_t)rn * cols * 2 * sizeof(jint));
    err = !src || !out || !mesh ? ERR_MEMORY : transfer(env, orig, src, 0, 0, w, h, 0);
    if (!err) {
        (*env)->GetIntArrayRegion(env, meshRef, rlo * cols * 2, rn * cols * 2, mesh);
        if (javaFailed(env)) err = ERR_JAVA;
    }
    for (int y = y0; !err && y < y1; y++) {
        double gy = y * gys, fy = gy - cellOf(gy, rows);
        const jint *m0 = mesh + (size_t)(cellOf(gy, rows) - rlo) * cols * 2, *m1 = m0 + cols * 2;
        jint *o = out + (size_t)(y - y0) * rw;
        for (int x = x0; x < x1; x++) {
            double gx = x * gxs;
            int c = cellOf(gx, cols);
            double fx = gx - c;
            const jint *p = m0 + 2 * c, *q = m1 + 2 * c;
            double dx = lerp(lerp(p[0], p[2], fx), lerp(q[0], q[2], fx), fy);
            double dy = lerp(lerp(p[1], p[3], fx), lerp(q[1], q[3], fx), fy);
            double sx = x + dx * pxs, sy = y + dy * pys;
            *o++ = smooth ? bilinear(src, w, h, sx, sy) : nearest(src, w, h, sx, sy);
        }
        if (prog && (y - y0) % 32 == 31) progress(env, prog, (y - y0 + 1) * 99 / rh);
    }
    if (!err) err = transfer(env, img, out, x0, y0, rw, rh, 1);
    free(src);
    free(out);
    free(mesh);
    return err;
}

JNIEXPORT jint JNICALL Java_com_cyrolia_jellify_1deforme_DeformerDoc_calcImgFullSize(
    JNIEnv *env, jclass cls, jobject orig, jobject img, jintArray coords,
    jint cols, jint rows, jint interpolation, jintArray prog)
{
    int w, h, err = sizes(env, orig, img, &w, &h);
    if (err) return err;
    if (!coords || cols < 2 || rows < 2
        || (*env)->GetArrayLength(env, coords) < (long long)cols * rows * 2) return ERR_MESH;
    if (meshRef) (*env)->DeleteGlobalRef(env, meshRef);
    meshRef = (*env)->NewGlobalRef(env, coords);
    meshCols = cols;
    meshRows = rows;
    progress(env, prog, 0);
    err = render(env, orig, img, w, h, 0, 0, w, h, interpolation != 0, prog);
    if (!err) progress(env, prog, 100);
    return err;
}

static int renderRect(JNIEnv *env, jobject orig, jobject img, int col, int row,
                      int rectRow, int rectCol, jintArray prog, int finalPass, int smooth)
{
    int w, h, err = sizes(env, orig, img, &w, &h);
    if (err) return err;
    if (!meshRef) return ERR_MESH;
    err = render(env, orig, img, w, h,
                 cellStart(col, meshCols, w), cellStart(row, meshRows, h),
                 cellStart((long long)col + rectCol, meshCols, w),
                 cellStart((long long)row + rectRow, meshRows, h), smooth, NULL);
    if (!err && finalPass) progress(env, prog, 100);
    return err;
}

JNIEXPORT jint JNICALL Java_com_cyrolia_jellify_1deforme_DeformerDoc_calcImgRectNoInterpolate(
    JNIEnv *env, jclass cls, jobject orig, jobject img, jint col, jint row,
    jint rectRow, jint rectCol, jintArray prog, jint finalPass)
{
    return renderRect(env, orig, img, col, row, rectRow, rectCol, prog, finalPass, 0);
}

JNIEXPORT jint JNICALL Java_com_cyrolia_jellify_1deforme_DeformerDoc_calcImgRectInterpolate(
    JNIEnv *env, jclass cls, jobject orig, jobject img, jint col, jint row,
    jint rectRow, jint rectCol, jintArray prog, jint finalPass)
{
    return renderRect(env, orig, img, col, row, rectRow, rectCol, prog, finalPass, 1);
}

/* ---- Hand-drawn effects ---- */

static int luma(jint c) { return (77 * (c >> 16 & 255) + 150 * (c >> 8 & 255) + 29 * (c & 255)) >> 8; }

/* Running-sum box blur of radius r along n values spaced step apart, edges clamped. */
static void blurLine(const int *in, int *out, int n, int step, int r)
{
    int s = 0;
    for (int k = -r; k <= r; k++) s += in[clampi(k, 0, n - 1) * step];
    for (int i = 0; i < n; i++) {
        out[i * step] = s / (2 * r + 1);
        s += in[clampi(i + r + 1, 0, n - 1) * step] - in[clampi(i - r, 0, n - 1) * step];
    }
}

/* Box blur of radius r over w x h values; tmp has w*h ints. */
static void blur(const int *in, int *out, int *tmp, int w, int h, int r)
{
    for (int y = 0; y < h; y++) blurLine(in + (size_t)y * w, tmp + (size_t)y * w, w, 1, r);
    for (int x = 0; x < w; x++) blurLine(tmp + x, out + x, h, w, r);
}

/* Sobel gradient magnitude |gx| + |gy| of l at (x, y), 0..2040. */
static int edge(const int *l, int w, int h, int x, int y)
{
    int xm = x > 0 ? x - 1 : x, xp = x < w - 1 ? x + 1 : x;
    int ym = (y > 0 ? y - 1 : y) * w, y0 = y * w, yp = (y < h - 1 ? y + 1 : y) * w;
    int gx = l[ym + xp] + 2 * l[y0 + xp] + l[yp + xp] - l[ym + xm] - 2 * l[y0 + xm] - l[yp + xm];
    int gy = l[yp + xm] + 2 * l[yp + x] + l[yp + xp] - l[ym + xm] - 2 * l[ym + x] - l[ym + xp];
    return abs(gx) + abs(gy);
}

/* divisions 0: pencil sketch (colour dodge of the grey image with its blurred negative);
 * 1: ink outlines over flat posterised colours; 2: pen crosshatching on paper, denser where dark. */
JNIEXPORT jint JNICALL Java_com_cyrolia_jellify_1deforme_DeformerDoc_effectHandDraw(
    JNIEnv *env, jclass cls, jobject orig, jobject img, jint kind)
{
    int w, h, err = sizes(env, orig, img, &w, &h);
    if (err) return err;
    if (kind < 0 || kind > 2) return ERR_ARG;
    size_t n = (size_t)w * h;
    jint *px = malloc(n * sizeof(jint));
    int *lum = calloc(n, sizeof(int)), *soft = malloc(n * sizeof(int)), *tmp = malloc(n * sizeof(int));
    unsigned *flat = calloc(n, sizeof(unsigned));
    err = !px || !lum || !soft || !tmp || !flat ? ERR_MEMORY : transfer(env, orig, px, 0, 0, w, h, 0);
    if (!err) {
        int r = (w < h ? w : h) / 100 + 1;     /* stroke scale grows with the picture */
        int p = r + 3, br = kind == 0 ? 3 * r : (r + 1) / 2;  /* hatch spacing, blur radius */
        for (int s = 0; kind == 1 && s < 24; s += 8) { /* flat colours: each channel blurred, 4 levels */
            for (size_t i = 0; i < n; i++) lum[i] = px[i] >> s & 255;
            blur(lum, soft, tmp, w, h, br);
            for (size_t i = 0; i < n; i++) flat[i] |= (unsigned)(soft[i] >> 6) * 85 << s;
        }
        for (size_t i = 0; i < n; i++) lum[i] = kind == 0 ? 255 - luma(px[i]) : luma(px[i]);
        blur(lum, soft, tmp, w, h, br);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                size_t i = (size_t)y * w + x;
                unsigned a = (unsigned)px[i] & 0xff000000u, c;
                if (kind == 0) {
                    int g = 255 - lum[i], d = soft[i] >= 255 ? 255 : g * 255 / (255 - soft[i]);
                    int v = (3 * (d > 255 ? 255 : d) + g) / 4;   /* keep a little pencil shading */
                    c = v << 16 | v << 8 | v;
                } else if (kind == 1) {
                    c = edge(soft, w, h, x, y) > 110 ? 0x202020u : flat[i];
                } else {
                    int l = soft[i];
                    int ink = (l < 208 && (x + y) % p == 0) || (l < 144 && (x - y) % p == 0)
                              || (l < 80 && (x + y + p / 2) % p == 0) || (l < 40 && (x - y + p / 2) % p == 0)
                              || edge(soft, w, h, x, y) > 110;
                    c = ink ? 0x303848u : 0xf8f4e8u;
                }
                px[i] = (jint)(a | c);
            }
        err = transfer(env, img, px, 0, 0, w, h, 1);
    }
    free(px);
    free(lum);
    free(soft);
    free(tmp);
    free(flat);
    return err;
}
