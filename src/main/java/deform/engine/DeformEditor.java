package deform.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyrolia.jellify_deforme.DeformerDoc;

import java.util.Timer;

/**
 * The editor core: holds the photo, its offset mesh (two ints per pixel of the fitted image, in
 * 64ths of a pixel) with the three undo buffers, and deforms the photo by touch.
 */
public class DeformEditor {

    public static String appName = "JellifyDeforme";
    public static boolean lowMemory = false;
    // Longest side a photo is decoded at.
    public static final int MAX_SIDE = 1024;
    // Radius in percent of the shorter side for the small, mid and large tool sizes.
    public static final int[] toolPercents = {8, 14, 22};
    // Filter scale of each tool (move, zoom in, zoom out, rotate left, rotate right, bomb, undo
    // brush) at medium strength; heavy doubles it and low halves it.
    public static final int[] toolScales = {2, 48, 48, -24, 24, 1, 96};

    public int[][] bufferPool = new int[3][];
    public int[] offsets;
    // The offsets scaled by the strength: the mesh the renderer reads.
    public int[] drawMesh;
    public DeformInteraction renderListener;
    public int strength = 64;
    public boolean redrawPending;
    public boolean deformed;
    public boolean lowMemMode;
    public boolean cancelled;
    public boolean animating;
    public boolean showEffects;
    public Bitmap croppedBitmap;
    public Bitmap loadedBitmap;
    public Bitmap sourceBitmap;
    public Bitmap displayBitmap;
    public int imageWidth;
    public int imageHeight;
    public int revision;
    public int effectType = -1;
    public int spareCount;
    public int pendingCount;
    public String[] templateNames = new String[0];
    public FaceFinder warper;
    public String filePath = "";
    public Timer timer;
    public Context context;
    public int tool, toolSize, toolStrength;
    public DeformerBase filter;
    public int touchX = -4000, touchY = -4000;
    public Timer refreshTimer;
    public EditThread editThread;
    public int[] progress = new int[1];

    public void init(Context context) {
        this.context = context;
    }

    public boolean loadImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        options.inJustDecodeBounds = false;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize = Math.max(2, options.inSampleSize * 2);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        setPhoto(bitmap, null);
        filePath = path;
        return true;
    }

    // Starts over on a new photo, with the given mesh of its size or none.
    public synchronized void setPhoto(Bitmap bitmap, int[] mesh) {
        loadedBitmap = bitmap;
        croppedBitmap = null;
        sourceBitmap = null;
        displayBitmap = null;
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        offsets = mesh;
        bufferPool = new int[3][];
        strength = 64;
        deformed = false;
        redrawPending = false;
        revision = 0;
        effectType = -1;
        warper = null;
    }

    public void loadDeformation(String path) {
    }

    public String getDeformationDir() {
        return "";
    }

    public int getGridSize() {
        return warper == null ? 0 : warper.faceCount;
    }

    public Bitmap getDisplayBitmap() {
        return showEffects && displayBitmap != null ? displayBitmap : sourceBitmap;
    }

    /**
     * Scales the photo to fit width by height and renders it; the mesh is carried over to the new
     * size.
     */
    public void fitImage(int width, int height, boolean keepMesh, boolean force) {
        if (loadedBitmap == null) {
            return;
        }
        float fit = Math.min((float) width / loadedBitmap.getWidth(), (float) height / loadedBitmap.getHeight());
        int w = Math.max(2, Math.round(loadedBitmap.getWidth() * fit));
        int h = Math.max(2, Math.round(loadedBitmap.getHeight() * fit));
        synchronized (this) {
            if (croppedBitmap == null || w != imageWidth || h != imageHeight) {
                int[] mesh = new int[w * h * 2];
                if (offsets != null) {
                    for (int y = 0; y < h; y++) {
                        for (int x = 0; x < w; x++) {
                            int from = ((y * imageHeight / h) * imageWidth + x * imageWidth / w) * 2;
                            mesh[(y * w + x) * 2] = offsets[from] * w / imageWidth;
                            mesh[(y * w + x) * 2 + 1] = offsets[from + 1] * h / imageHeight;
                        }
                    }
                }
                croppedBitmap = Bitmap.createScaledBitmap(loadedBitmap, w, h, true);
                sourceBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                imageWidth = w;
                imageHeight = h;
                bufferPool = new int[3][];
                bufferPool[0] = offsets = mesh;
                if (!lowMemMode) {
                    bufferPool[1] = new int[w * h * 2];
                    bufferPool[2] = new int[w * h * 2];
                }
                drawMesh = new int[w * h * 2];
                revision = 0;
                deformed = false;
                redrawPending = false;
            }
        }
        applyWarp(new Rect(0, 0, imageWidth, imageHeight), strength, true);
    }

    public void setEffect(int type) {
        effectType = type;
        showEffect();
        if (renderListener != null) {
            renderListener.refresh();
        }
    }

    // Draws the chosen effect of the deformed picture into the preview bitmap.
    public void showEffect() {
        if (!showEffects || displayBitmap == null || sourceBitmap == null) {
            return;
        }
        if (effectType < 0) {
            int[] pixels = new int[imageWidth * imageHeight];
            sourceBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            displayBitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        } else {
            DeformerDoc.effectHandDraw(sourceBitmap, displayBitmap, effectType);
        }
    }

    /**
     * Redraws rect of the picture from the photo through the mesh at the given strength (0..64):
     * fast while editing, smooth on the final pass.
     */
    public void applyWarp(Rect rect, int strength, boolean finalPass) {
        synchronized (DeformerDoc.class) {
            if (offsets == null || croppedBitmap == null || sourceBitmap == null) {
                return;
            }
            Rect r = new Rect(0, 0, imageWidth, imageHeight);
            if (!r.intersect(rect)) {
                return;
            }
            for (int y = r.top; y < r.bottom; y++) {
                for (int i = (y * imageWidth + r.left) * 2, end = (y * imageWidth + r.right) * 2; i < end; i++) {
                    drawMesh[i] = offsets[i] * strength / 64;
                }
            }
            // The rect calls read the mesh of the last full call, which may be another editor's.
            if ((r.width() == imageWidth && r.height() == imageHeight) || meshOwner != drawMesh) {
                DeformerDoc.calcImgFullSize(croppedBitmap, sourceBitmap, drawMesh, imageWidth, imageHeight, finalPass ? 1 : 0, progress);
                meshOwner = drawMesh;
            } else if (finalPass) {
                DeformerDoc.calcImgRectInterpolate(croppedBitmap, sourceBitmap, r.left, r.top, r.height(), r.width(), progress, 1);
            } else {
                DeformerDoc.calcImgRectNoInterpolate(croppedBitmap, sourceBitmap, r.left, r.top, r.height(), r.width(), progress, 0);
            }
            showEffect();
        }
    }

    public static int[] meshOwner;

    /**
     * Keeps the current deformation as the newest undo step (at full strength) before an edit
     * changes it.
     */
    public synchronized void commitDeformation() {
        if (offsets == null) {
            return;
        }
        int n = offsets.length;
        if (strength != 64) {
            for (int i = 0; i < n; i++) {
                offsets[i] = offsets[i] * strength / 64;
            }
            strength = 64;
        }
        if (!lowMemMode && bufferPool[1] != null && bufferPool[2] != null) {
            if (offsets == bufferPool[0]) {
                int[] oldest = bufferPool[2];
                bufferPool[2] = bufferPool[1];
                bufferPool[1] = bufferPool[0];
                bufferPool[0] = oldest;
            } else if (offsets == bufferPool[2]) {
                System.arraycopy(offsets, 0, bufferPool[1], 0, n);
            }
            System.arraycopy(bufferPool[1], 0, bufferPool[0], 0, n);
            offsets = bufferPool[0];
        }
        revision++;
        deformed = true;
        redrawPending = false;
    }

    public boolean isIdentity() {
        if (offsets == null || strength == 0) {
            return true;
        }
        for (int value : offsets) {
            if (value != 0) {
                return false;
            }
        }
        return true;
    }

    public void swirl() {
    }

    public void pinch() {
    }

    public void bulge() {
    }

    public void fisheye() {
    }

    public void stopAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (animating) {
            animating = false;
            redraw();
            if (renderListener != null) {
                renderListener.undo();
            }
        }
    }

    public void setDeformer(int tool, int size, int strength) {
        this.tool = tool;
        toolSize = size;
        toolStrength = strength;
    }

    // A filter for the chosen tool, size and strength.
    public DeformerBase createFilter() {
        int percent = toolPercents[toolSize];
        int scale = toolScales[tool] * 2 / (1 << toolStrength);
        if (scale == 0) {
            scale = toolScales[tool];
        }
        switch (tool) {
            case 1:
                return new RadialWarpFilter(percent, scale, toolStrength);
            case 2:
                return new ReverseRadialWarpFilter(percent, scale, toolStrength);
            case 3:
            case 4:
                return new WaveWarp(percent, scale, toolStrength);
            case 5:
                return new JellyWarpEffect(percent, scale, toolStrength);
            case 6:
                return new InvertedWarpFilter(percent, scale, toolStrength);
            default:
                return new RadialWarp(percent, scale, toolStrength);
        }
    }

    public void setStrengthAndRefresh(int strength) {
        this.strength = strength;
        applyWarp(new Rect(0, 0, imageWidth, imageHeight), strength, false);
        if (renderListener != null) {
            renderListener.refresh();
        }
    }

    public void redraw() {
        applyWarp(new Rect(0, 0, imageWidth, imageHeight), strength, true);
        if (renderListener != null) {
            renderListener.refresh();
        }
    }

    /**
     * Runs the filter at the held touch point again, for the tools that keep working while the
     * finger rests.
     */
    public void refreshDeformation() {
        if (filter != null && touchX != -4000) {
            deformAt(touchX, touchY);
        }
    }

    /**
     * Moves the mesh around x, y with the current filter and has the edit thread redraw that
     * square.
     */
    public void deformAt(int x, int y) {
        Rect bounds;
        synchronized (this) {
            if (filter == null || offsets == null) {
                return;
            }
            int width = imageWidth;
            bounds = filter.getBounds(x, y);
            int size = filter.size;
            int[] buffer = filter.getBuffer();
            // Cells start from the mesh, so those the filter leaves out keep their offsets.
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    int x1 = bounds.left + col, y1 = bounds.top + row, i = (row * size + col) * 2;
                    boolean inside = x1 >= 0 && x1 < width && y1 >= 0 && y1 < imageHeight;
                    buffer[i] = inside ? offsets[(y1 * width + x1) * 2] : 0;
                    buffer[i + 1] = inside ? offsets[(y1 * width + x1) * 2 + 1] : 0;
                }
            }
            filter.filter(offsets, buffer, x, y);
            // The filter fills every second cell; the others take the mean of their neighbours.
            for (int row = 0; row < size; row += 2) {
                for (int col = 1; col < size - 1; col += 2) {
                    int i = (row * size + col) * 2;
                    buffer[i] = (buffer[i - 2] + buffer[i + 2]) / 2;
                    buffer[i + 1] = (buffer[i - 1] + buffer[i + 3]) / 2;
                }
            }
            for (int row = 1; row < size - 1; row += 2) {
                for (int col = 0; col < size; col++) {
                    int i = (row * size + col) * 2;
                    buffer[i] = (buffer[i - size * 2] + buffer[i + size * 2]) / 2;
                    buffer[i + 1] = (buffer[i + 1 - size * 2] + buffer[i + 1 + size * 2]) / 2;
                }
            }
            // Cells on the image's border or outside it keep their offsets.
            for (int row = 0; row < size; row++) {
                int y1 = bounds.top + row;
                if (y1 <= 0 || y1 >= imageHeight - 1) {
                    continue;
                }
                for (int col = 0; col < size; col++) {
                    int x1 = bounds.left + col;
                    if (x1 > 0 && x1 < width - 1) {
                        offsets[(y1 * width + x1) * 2] = buffer[(row * size + col) * 2];
                        offsets[(y1 * width + x1) * 2 + 1] = buffer[(row * size + col) * 2 + 1];
                    }
                }
            }
        }
        if (editThread != null) {
            editThread.request(bounds);
        }
    }

    public void resumeEditing() {
        cancelled = false;
        if (animating && timer == null) {
            timer = new Timer();
            timer.schedule(new AnimationTask(this), 0, 100);
        }
    }

    public void cancelWork() {
        endTouch();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Stops the held-touch timer and lets the edit thread finish with the smooth pass.
    public void endTouch() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        touchX = touchY = -4000;
        if (editThread != null) {
            editThread.finish();
            editThread = null;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (offsets == null || animating) {
            return true;
        }
        PointF point = new PointF(event.getX(), event.getY());
        if (renderListener != null) {
            point = renderListener.mapPoint(point);
        }
        int x = (int) point.x, y = (int) point.y;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                endTouch();
                commitDeformation();
                filter = createFilter();
                filter.setCenter(x, y, imageWidth, imageHeight);
                touchX = x;
                touchY = y;
                editThread = new EditThread();
                editThread.start();
                if (filter.enabled) {
                    refreshTimer = new Timer();
                    refreshTimer.schedule(new RefreshTask(this), 0, 50);
                }
                if (renderListener != null) {
                    renderListener.reset();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                synchronized (this) {
                    filter.setCenter(x, y, imageWidth, imageHeight);
                    touchX = x;
                    touchY = y;
                }
                if (!filter.enabled) {
                    deformAt(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    public boolean exportJpeg(String path) {
        return false;
    }

    public Bitmap loadScaledBitmap(String path) {
        return null;
    }

    public boolean exportVideo(String path, Handler handler) {
        return false;
    }

    public boolean exportFrames(String path, Handler handler) {
        return false;
    }

    public boolean exportImage(String path, Bitmap bitmap, int[] progress) {
        return false;
    }

    public boolean saveAsNew() {
        return false;
    }

    public static boolean loadBitmaps(String path, Bitmap[] bitmaps) {
        return false;
    }

    public void setSourceBitmap(Bitmap bitmap) {
    }

    public boolean isSampleFile() {
        return false;
    }

    public void saveIcon(Activity activity, FaceRectMapper mapper, String name) {
    }

    public class ExportFrameProvider implements FrameEncoder.FrameSource {
        public Bitmap getFrame(int index) {
            return null;
        }
    }

    /**
     * Redraws the squares a touch changes, one after another off the UI thread, then smooths the
     * whole picture when the touch ends; each redraw is announced through EngineHandler.
     */
    public class EditThread extends Thread {
        public DeformEditor editor = DeformEditor.this;
        public final EngineHandler handler = new EngineHandler(this, DeformEditor.this);
        public Rect dirty;
        public boolean finishing;

        public synchronized void request(Rect rect) {
            if (dirty == null) {
                dirty = new Rect(rect);
            } else {
                dirty.union(rect);
            }
            notify();
        }

        public synchronized void finish() {
            finishing = true;
            notify();
        }

        @Override
        public void run() {
            while (!cancelled) {
                Rect rect;
                synchronized (this) {
                    while (dirty == null && !finishing) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    rect = dirty;
                    dirty = null;
                }
                if (rect == null) {
                    applyWarp(new Rect(0, 0, imageWidth, imageHeight), strength, true);
                    handler.sendEmptyMessage(0);
                    return;
                }
                applyWarp(rect, strength, false);
                handler.sendEmptyMessage(0);
            }
        }
    }
}
