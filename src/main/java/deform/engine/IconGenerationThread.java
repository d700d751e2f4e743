/*
 * Background thread that creates any missing template icons in dir. For the four built-in
 * templates and for each mask name, it looks for a "<name>_ico.jpg" file; if the file is absent,
 * the shared engine renders one with saveIcon and the matching template object. The template icon
 * resource is decoded at most once, for the first missing icon. It is converted to RGB_565 and set
 * as the engine's source bitmap, and later icons reuse it. When every icon file already exists,
 * nothing is decoded.
 */
package deform.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrolia.jellify_deforme.R;

import java.io.File;

public class IconGenerationThread extends Thread {

    /**
     * Directory searched for existing icon files; file names are joined to its path with '/'.
     */
    public final File dir;
    public final Activity activity;
    /**
     * Its source bitmap is replaced with the template image, and it renders every icon this thread
     * builds.
     */
    public final DeformEditor engine;
    public final String[] maskNames;

    public IconGenerationThread(DeformEditor owner, File dir, Activity activity, DeformEditor engine, String[] maskNames) {
        this.dir = dir;
        this.activity = activity;
        this.engine = engine;
        this.maskNames = maskNames;
    }

    @Override
    public void run() {
        // Out-of-memory errors and exceptions end the thread silently, so the icons after the
        // failing one are not built; because each icon is built only when its file is missing,
        // running the thread again retries the rest.
        try {
            // Stays null until an icon is actually needed, which is how each later block knows
            // whether the engine already holds the template image.
            Bitmap src = null;

            if (!new File(dir.toString() + "/nose_ico.jpg").exists()) {
                // get input bitmap
                src = BitmapFactory.decodeResource(activity.getResources(), R.drawable.template_icon);
                // The decoded resource is copied to RGB_565 and the original recycled, so only one
                // copy stays in memory.
                if (src.getConfig() != Bitmap.Config.RGB_565) {
                    Bitmap newImg = src.copy(Bitmap.Config.RGB_565, false);
                    src.recycle();
                    src = newImg;
                }

                engine.setSourceBitmap(src);
                // If the engine did not keep a source bitmap, the thread stops without building
                // this icon or any later one.
                if (engine.sourceBitmap == null) return;

                // build the icon
                engine.saveIcon(activity, new SingleSpotWarp(), "nose");
            }
            if (!new File(dir.toString() + "/eyes_ico.jpg").exists()) {

                if (src == null) {
                    // get input bitmap
                    src = BitmapFactory.decodeResource(activity.getResources(), R.drawable.template_icon);
                    if (src.getConfig() != Bitmap.Config.RGB_565) {
                        Bitmap newImg = src.copy(Bitmap.Config.RGB_565, false);
                        src.recycle();
                        src = newImg;
                    }
                    engine.setSourceBitmap(src);
                    if (engine.sourceBitmap == null) return;
                }

                // build the icon
                engine.saveIcon(activity, new PairedPointWarp(), "eyes");
            }
            // same thing for the other templates
            if (!new File(dir.toString() + "/smile_ico.jpg").exists()) {

                if (src == null) {
                    // get input bitmap
                    src = BitmapFactory.decodeResource(activity.getResources(), R.drawable.template_icon);
                    if (src.getConfig() != Bitmap.Config.RGB_565) {
                        Bitmap newImg = src.copy(Bitmap.Config.RGB_565, false);
                        src.recycle();
                        src = newImg;
                    }
                    engine.setSourceBitmap(src);
                    if (engine.sourceBitmap == null) return;
                }

                // build the icon
                engine.saveIcon(activity, new ArrowTouchArea(), "smile");
            }
            if (!new File(dir.toString() + "/chin_ico.jpg").exists()) {

                if (src == null) {
                    // get input bitmap
                    src = BitmapFactory.decodeResource(activity.getResources(), R.drawable.template_icon);
                    if (src.getConfig() != Bitmap.Config.RGB_565) {
                        Bitmap newImg = src.copy(Bitmap.Config.RGB_565, false);
                        src.recycle();
                        src = newImg;
                    }
                    engine.setSourceBitmap(src);
                    if (engine.sourceBitmap == null) return;
                }

                // build the icon
                engine.saveIcon(activity, new SweepWarp(), "chin");
            }
            // A mask file "wave.msk" gives the icon file "wave_ico.jpg" and the icon name "wave";
            // replace changes every ".msk" in the name, not only the suffix.
            for (String maskName : maskNames) {
                if (!new File(dir.toString() + "/" + maskName.replace(".msk", "_ico.jpg")).exists()) {

                    if (src == null) {
                        // get input bitmap
                        src = BitmapFactory.decodeResource(activity.getResources(), R.drawable.template_icon);
                        if (src.getConfig() != Bitmap.Config.RGB_565) {
                            Bitmap newImg = src.copy(Bitmap.Config.RGB_565, false);
                            src.recycle();
                            src = newImg;
                        }
                        engine.setSourceBitmap(src);
                        if (engine.sourceBitmap == null) return;
                    }

                    // build the icon
                    engine.saveIcon(activity, new AssetTemplateMapper(activity, maskName),
                            maskName.replace(".msk", ""));
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e2) {
        }
    }
}
