/*
 * Checks that each face preset deforms the mesh around the detected face and that undo puts the
 * mesh back, and that a picture of one colour keeps the presets hidden. Both tests go through
 * edit, which writes a made-up picture to a JPEG, loads it into the static StartActivity.deformer
 * and opens DeformScreen, waiting until the loading dialog closes. The tests share that static
 * editor, so what one leaves in it is seen by the next.
 */
package com.cyrolia.jellify_deforme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import deform.engine.ArrowTouchArea;
import deform.engine.IconGenerationThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The face presets; the host's face detector finds one face, centred, on any picture not of one colour. */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    // Opens the editor on a JPEG of the picture in a 480 x 640 image view, once faces are looked for.
    static DeformScreen edit(Bitmap picture) throws Exception {
        // loadImage takes a file path, so the bitmap is first written out as a temporary JPEG.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        assertTrue(StartActivity.deformer.loadImage(file.getPath()));
        DeformScreen screen = Robolectric.buildActivity(DeformScreen.class).setup().get();
        // Lays the image view out by hand at 480 x 640, the area the editor fits the picture into.
        screen.findViewById(R.id.image_view).layout(0, 0, 480, 640);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Runs posted main-thread work and sleeps 20 ms per pass until the loading dialog closes,
        // for at most 500 passes (about 10 s of sleep); the assertion after the loop fails if it
        // still shows.
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(loading.isShowing());
        return screen;
    }

    static Bitmap picture(boolean plain) {
        // A 240 x 320 picture: plain makes every pixel gray; otherwise red follows x, green
        // follows y scaled by 4/5 (0 to 255 over 320 rows), and blue alternates 0 and 200 in an 8
        // px checkerboard.
        Bitmap b = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 320; y++)
            for (int x = 0; x < 240; x++)
                b.setPixel(x, y, plain ? Color.GRAY : Color.rgb(x, y * 4 / 5, (x / 8 + y / 8) % 2 * 200));
        return b;
    }

    @Test
    public void presetsDeformAroundTheFaceAndUndo() throws Exception {
        // The start activity is built first, since the template names and the preset icon threads
        // checked next are read after it.
        Robolectric.buildActivity(StartActivity.class).setup();
        String[] names = StartActivity.deformer.templateNames;
        assertArrayEquals(new String[]{"nose", "eyes", "smile", "chin", "bignose"}, names);
        // Waits up to 20 s on each preset icon thread, so the preset views hold finished bitmaps
        // before they are checked.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof IconGenerationThread) t.join(20000);

        DeformScreen screen = edit(picture(false));
        assertEquals(View.VISIBLE, screen.presetsButton.getVisibility());
        assertEquals(names.length, screen.presetViews.length);
        for (ImageView v : screen.presetViews)
            assertNotNull(((BitmapDrawable) v.getDrawable()).getBitmap());

        // The face: eye midpoint at the centre, eyes a quarter of the width apart.
        int w = StartActivity.deformer.imageWidth, h = StartActivity.deformer.imageHeight, d = w / 4;
        // Asks the face finder for the union of faces on a blank mesh of w * h (x, y) pairs; the
        // rectangle must lie strictly inside the image.
        Rect face = StartActivity.deformer.faceFinder.unionFaceRect(new int[w * h * 2], w, h, new ArrowTouchArea());
        assertTrue(face.toString(), face.left > 0 && face.right < w && face.top > 0 && face.bottom < h);
        // For each preset: open the panel, pick the preset, run posted work, then count pixels in
        // a window whose vertical offset changed; more than 100 must move, and undo must restore
        // the mesh exactly. The window spans d/2 above to 2d below the centre and d either side,
        // e.g. if w were 240, d = 60 and x runs 60 to 179.
        for (int i = 0; i < names.length; i++) {
            // A copy, so the comparison still sees the mesh from before the preset even if the
            // array is changed in place.
            int[] before = StartActivity.deformer.offsets.clone();
            screen.findViewById(R.id.presets).performClick();
            screen.presetViews[i].performClick();
            shadowOf(Looper.getMainLooper()).idle();
            int[] after = StartActivity.deformer.offsets;
            int moved = 0;
            for (int y = h / 2 - d / 2; y < h / 2 + 2 * d; y++)
                for (int x = w / 2 - d; x < w / 2 + d; x++)
                    moved += after[(y * w + x) * 2 + 1] != before[(y * w + x) * 2 + 1] ? 1 : 0;
            assertTrue(names[i], moved > 100);
            assertEquals(View.VISIBLE, screen.undoButton.getVisibility());
            screen.findViewById(R.id.undo).performClick();
            assertArrayEquals(names[i], before, StartActivity.deformer.offsets);
        }
    }

    @Test
    public void noFaceKeepsThePresetsHidden() throws Exception {
        // A gray picture must give no face, and with none the presets button is not visible.
        DeformScreen screen = edit(picture(true));
        assertEquals(0, StartActivity.deformer.getFaceCount());
        assertNotEquals(View.VISIBLE, screen.presetsButton.getVisibility());
    }
}
