package deform.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.cyrolia.jellify_deforme.DeformerDoc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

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
    public static final int[] toolScales = {128, 384, 384, -64, 64, 64, 128};

    public int[][] bufferPool = new int[3][];
    public int[] offsets;
    // The offsets scaled by the strength: the mesh the renderer reads.
    public int[] drawMesh;
    // The mesh the renderer holds from its last full call, which its rect calls read.
    public static int[] meshOwner;
    public DeformInteraction renderListener;
    public int strength = 64;
    public boolean canRedo;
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
    public int animationStep;
    public int animationFrame;
    public String[] templateNames = new String[0];
    public FaceFinder faceFinder;
    public String filePath = "";
    public Timer timer;
    public int tool, toolSize, toolStrength;
    public DeformerBase filter;
    public int touchX = -4000, touchY = -4000;
    public Timer refreshTimer;
    public EditThread editThread;
    public int[] progress = new int[1];

    // Called by the start activity: lists the presets, the four built-ins then the masks in
    // assets/templates, and has their icons made in its external cache folder.
    public void init(Context context) {
        String[] masks = new String[0];
        try {
            masks = context.getAssets().list("templates");
        } catch (IOException e) {
        }
        templateNames = new String[4 + masks.length];
        templateNames[0] = "nose";
        templateNames[1] = "eyes";
        templateNames[2] = "smile";
        templateNames[3] = "chin";
        for (int i = 0; i < masks.length; i++) {
            templateNames[4 + i] = masks[i].replace(".msk", "");
        }
        Activity activity = (Activity) context;
        new IconGenerationThread(this, activity.getExternalCacheDir(), activity, new DeformEditor(), masks).start();
    }

    public boolean loadImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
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
        canRedo = false;
        revision = 0;
        effectType = -1;
        faceFinder = null;
    }

    /**
     * Starts over on a project saved by saveAsNew: its photo with its mesh and strength. A file
     * that cannot be read throws and leaves the editor as it was.
     */
    public void loadDeformation(String path) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
            try {
                if (in.readInt() != PROJECT_MAGIC) {
                    throw new IOException("not a project: " + path);
                }
                String source = in.readUTF();
                int savedStrength = in.readInt();
                byte[] photo = new byte[in.readInt()];
                in.readFully(photo);
                Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                if (bitmap == null) {
                    throw new IOException("no photo in " + path);
                }
                int[] mesh = new int[bitmap.getWidth() * bitmap.getHeight() * 2];
                for (int i = 0; i < mesh.length; i++) {
                    mesh[i] = in.readInt();
                }
                setPhoto(bitmap, mesh);
                strength = savedStrength;
                filePath = source;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Projects live here, one .dfm file each.
    public String getDeformationDir() {
        return Environment.getExternalStorageDirectory() + "/" + appName + "/Deformations";
    }

    public int getFaceCount() {
        return faceFinder == null ? 0 : faceFinder.faceCount;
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
                canRedo = false;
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
            // The rect calls read the mesh of the last full call, which may be another editor's.
            boolean full = meshOwner != drawMesh || (r.width() == imageWidth && r.height() == imageHeight);
            if (full) {
                r.set(0, 0, imageWidth, imageHeight);
            }
            for (int y = r.top; y < r.bottom; y++) {
                for (int i = (y * imageWidth + r.left) * 2, end = (y * imageWidth + r.right) * 2; i < end; i++) {
                    drawMesh[i] = offsets[i] * strength / 64;
                }
            }
            if (full) {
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
            } else if (offsets != bufferPool[1]) {
                System.arraycopy(offsets, 0, bufferPool[1], 0, n);
            }
            System.arraycopy(bufferPool[1], 0, bufferPool[0], 0, n);
            offsets = bufferPool[0];
        }
        revision++;
        deformed = true;
        canRedo = false;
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
        applyPreset(new SingleSpotWarp());
    }

    public void pinch() {
        applyPreset(new PairedPointWarp());
    }

    public void bulge() {
        applyPreset(new ArrowTouchArea());
    }

    public void fisheye() {
        applyPreset(new SweepWarp());
    }

    // Applies the preset on the found faces at full strength as a new undo step.
    public void applyPreset(FaceRectMapper mapper) {
        commitDeformation();
        applyWarp(faceFinder.unionFaceRect(offsets, imageWidth, imageHeight, mapper), 64, true);
        if (renderListener != null) {
            renderListener.refresh();
            renderListener.updateUndoButtons();
        }
    }

    public void stopAnimation() {
        final Timer frames = timer;
        timer = null;
        if (frames != null) {
            // Stopped on the animation's own thread, so a frame being drawn cannot follow the
            // last redraw.
            frames.schedule(new TimerTask() {
                @Override
                public void run() {
                    frames.cancel();
                    redraw();
                }
            }, 0);
        }
        if (animating) {
            animating = false;
            if (frames == null) {
                redraw();
            }
            if (renderListener != null) {
                renderListener.updatePlayButton();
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
            bounds = filter.warpMesh(offsets, x, y);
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
                    renderListener.updateUndoButtons();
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

    // Writes the deformed photo, at the size it was loaded, as JPEG.
    public boolean exportJpeg(String path) {
        return exportImage(path, loadedBitmap, null);
    }

    /**
     * Decodes the photo at path at full size, or halved as often as needed for the render's three
     * copies of it to fit in the free memory.
     */
    public Bitmap loadScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while ((long) options.outWidth * options.outHeight / options.inSampleSize / options.inSampleSize * 12 > free) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    // Encodes one bounce of the play animation as H.264 into an MP4 file.
    public boolean exportVideo(String path, Handler handler) {
        ExportFrameProvider frames = new ExportFrameProvider(handler, 640);
        FrameEncoder encoder = new FrameEncoder(frames);
        encoder.frameWidth = frames.photo.getWidth();
        encoder.frameHeight = frames.photo.getHeight();
        try {
            encoder.prepare(path);
            return encoder.encodeFrames() && !cancelled;
        } catch (IOException e) {
            return false;
        } finally {
            encoder.release();
        }
    }

    // Writes one bounce of the play animation as an endlessly looping GIF.
    public boolean exportFrames(String path, Handler handler) {
        ExportFrameProvider frames = new ExportFrameProvider(handler, 320);
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            LzwEncoder.writeGifHeader(out, frames.photo.getWidth(), frames.photo.getHeight());
            Bitmap frame;
            for (int i = 0; (frame = frames.getFrame(i)) != null; i++) {
                LzwEncoder.writeGifFrame(out, frame, 10);
            }
            out.write(0x3B);
        } catch (IOException e) {
            return false;
        }
        return !cancelled;
    }

    // Writes bitmap, a copy of the photo at any size, deformed and with the effect as JPEG.
    public boolean exportImage(String path, Bitmap bitmap, int[] progress) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (!render(bitmap, out, strength, progress)) {
            return false;
        }
        try (FileOutputStream file = new FileOutputStream(path)) {
            return out.compress(Bitmap.CompressFormat.JPEG, 90, file);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Draws photo into out, of the same size, through the mesh at lerp (0..64) with the chosen
     * effect; the renderer scales the mesh to the bitmaps' size.
     */
    public boolean render(Bitmap photo, Bitmap out, int lerp, int[] progress) {
        int[] mesh = new int[offsets.length];
        for (int i = 0; i < mesh.length; i++) {
            mesh[i] = offsets[i] * lerp / 64;
        }
        synchronized (DeformerDoc.class) {
            int result = DeformerDoc.calcImgFullSize(photo, out, mesh, imageWidth, imageHeight, 1, progress);
            // The renderer now holds this mesh, so the next applyWarp makes a full call.
            meshOwner = null;
            if (result != 0) {
                return false;
            }
        }
        return !showEffects || effectType < 0 || DeformerDoc.effectHandDraw(out, out, effectType) == 0;
    }

    /**
     * Saves the fitted photo with its mesh and strength as a new project named by the time:
     * the magic, the photo's file path, the strength, the photo as PNG (length, bytes), then the
     * mesh, two ints per pixel of the photo.
     */
    public boolean saveAsNew() {
        File dir = new File(getDeformationDir());
        dir.mkdirs();
        String name = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date()) + ".dfm";
        try {
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, photo);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, name))));
            try {
                out.writeInt(PROJECT_MAGIC);
                out.writeUTF(filePath);
                out.writeInt(strength);
                out.writeInt(photo.size());
                photo.writeTo(out);
                for (int value : offsets) {
                    out.writeInt(value);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // "DFM1"
    public static final int PROJECT_MAGIC = 0x44464d31;

    /**
     * The two pictures of a project's row: its photo and the photo deformed at its strength. A
     * file that cannot be read throws.
     */
    public static boolean loadBitmaps(String path, Bitmap[] bitmaps) {
        DeformEditor project = new DeformEditor();
        project.loadDeformation(path);
        bitmaps[0] = project.loadedBitmap;
        bitmaps[1] = Bitmap.createBitmap(project.imageWidth, project.imageHeight, Bitmap.Config.ARGB_8888);
        return project.render(bitmaps[0], bitmaps[1], project.strength, new int[1]);
    }

    /**
     * Sets the editor up on the icon sample at its own size, with the faces found on it; a sample
     * without a face is rejected and leaves sourceBitmap null.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        setPhoto(bitmap, null);
        fitImage(bitmap.getWidth(), bitmap.getHeight(), false, true);
        faceFinder = new FaceFinder(croppedBitmap);
        if (faceFinder.faceCount == 0) {
            sourceBitmap = null;
        }
    }

    // The sample is deformed only by the icon thread, on its own editor.
    public boolean isSampleFile() {
        return Thread.currentThread() instanceof IconGenerationThread;
    }

    // Draws the preset alone on the sample's faces and writes it as <name>_ico.jpg into the icon
    // folder.
    public void saveIcon(Activity activity, FaceRectMapper mapper, String name) {
        Arrays.fill(offsets, 0);
        applyWarp(faceFinder.unionFaceRect(offsets, imageWidth, imageHeight, mapper), 64, true);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), name + "_ico.jpg"))) {
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
        }
    }

    /**
     * The frames of one bounce of the play animation: the lerp runs from 0 to strength and back in
     * steps of strength / 10, on the photo scaled to maxSide (both sides multiples of 16). Each
     * frame reports its progress to the handler; null after the last or once cancelled.
     */
    public class ExportFrameProvider implements FrameEncoder.FrameSource {
        public static final int STEPS = 10;
        public final Handler handler;
        public final Bitmap photo;

        public ExportFrameProvider(Handler handler, int maxSide) {
            this.handler = handler;
            float scale = (float) maxSide / Math.max(loadedBitmap.getWidth(), loadedBitmap.getHeight());
            photo = Bitmap.createScaledBitmap(loadedBitmap, Math.round(loadedBitmap.getWidth() * scale) / 16 * 16,
                    Math.round(loadedBitmap.getHeight() * scale) / 16 * 16, true);
        }

        public Bitmap getFrame(int index) {
            if (cancelled || index > 2 * STEPS) {
                return null;
            }
            Message msg = handler.obtainMessage();
            msg.arg1 = index * 100 / (2 * STEPS + 1);
            handler.sendMessage(msg);
            Bitmap frame = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            render(photo, frame, Math.min(index, 2 * STEPS - index) * strength / STEPS, null);
            return frame;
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
