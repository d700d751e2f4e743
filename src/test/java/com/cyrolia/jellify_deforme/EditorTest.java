/*
 * Robolectric tests of the editing flow around the single DeformEditor stored in
 * StartActivity.deformer. The start screen loads a photo from the gallery, the camera or a share
 * intent into that editor, then opens DeformScreen. Touches sent to the static
 * DeformScreen.deformView run the editor's edit thread, which changes editor.offsets and redraws
 * sourceBitmap. The tests then check undo and redo (including the old-style mode that steps the
 * strength), the level bar, play, hide, and effect previews. Each gesture must capture
 * editor.editThread before the release and join it, so the edit is finished before offsets or
 * pixels are read. The idle, pixels and waitFor helpers come from ProjectsTest.
 */
package com.cyrolia.jellify_deforme;

import static com.cyrolia.jellify_deforme.ProjectsTest.idle;
import static com.cyrolia.jellify_deforme.ProjectsTest.pixels;
import static com.cyrolia.jellify_deforme.ProjectsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import deform.engine.DeformEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    StartActivity start;
    DeformEditor editor;

    @Before
    public void setUp() {
        // The test and the activities share this one editor, so the tests can read its fields
        // directly.
        StartActivity.deformer = editor = new DeformEditor();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Red is 2x and green is 2y, with blue alternating 0/255 in 6-pixel squares. At x=119, red is
     * 238, so every channel fits in its byte.
     */
    static File photo(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 90; y++)
            for (int x = 0; x < 120; x++) bitmap.setPixel(x, y, 0xff000000 | (x * 2 << 16) | (y * 2 << 8) | ((x / 6 + y / 6) % 2) * 255);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // Waits for the loader and returns the screen it opened.
    Intent opened() throws Exception {
        // Loading runs off the main thread, so this polls. peek leaves the intent queued for the
        // next line to take.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        return shadowOf(start).getNextStartedActivity();
    }

    DeformScreen editor() throws Exception {
        // Loads straight into the editor, skipping the start screen. idle then runs the layout and
        // redraw work the new screen posted.
        assertTrue(editor.loadImage(photo(new File(start.getCacheDir(), "p.png")).getPath()));
        DeformScreen screen = Robolectric.buildActivity(DeformScreen.class).setup().get();
        idle();
        return screen;
    }

    void touch(DeformScreen screen, int action, float x, float y) {
        // Coordinates are in view space. The down time of 0 is shared by every event of a gesture.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        DeformScreen.deformView.dispatchTouchEvent(event);
    }

    // Drags on the view from (x, y) by (dx, 0), holds, and waits for the smooth redraw.
    void drag(DeformScreen screen, float x, float y, float dx) throws Exception {
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        // Four equal steps, so the finger moves a quarter of dx each time.
        for (int i = 1; i <= 4; i++) touch(screen, MotionEvent.ACTION_MOVE, x + dx * i / 4, y);
        // Holding after the moves gives the edit thread time to work while the finger is still
        // down.
        Thread.sleep(120);
        // Read before the release, so the join waits on the thread serving this touch.
        DeformEditor.EditThread thread = editor.editThread;
        touch(screen, MotionEvent.ACTION_UP, x + dx, y);
        thread.join();
        idle();
    }

    int offsetAt(int x, int y) {
        // Returns the x offset scaled by strength/64, in mesh units where 64 is one pixel. For
        // example, a raw -128 reads as -128 at strength 64 and as -64 at strength 32, with integer
        // division truncating toward zero.
        return editor.offsets[(y * editor.imageWidth + x) * 2] * editor.strength / 64;
    }

    @Test
    public void photoFromGalleryCameraOrShareOpensTheEditor() throws Exception {
        start.findViewById(R.id.loadphoto_button).performClick();
        // The button starts a chooser, and the real pick intent is wrapped inside it.
        Intent pick = shadowOf(start).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = photo(new File(start.getCacheDir(), "gallery.png"));
        // Request code 1 with result -1 (RESULT_OK) is a gallery pick.
        start.onActivityResult(1, -1, new Intent().setData(Uri.fromFile(file)));
        assertEquals(DeformScreen.class.getName(), opened().getComponent().getClassName());
        // A gallery file is used from its own path.
        assertEquals(file.getPath(), editor.filePath);

        File junk = new File(start.getCacheDir(), "junk.jpg");
        // Three bytes can't be decoded, so loading must end in the cantload toast instead of the
        // editor.
        new FileOutputStream(junk).write(new byte[]{1, 2, 3});
        start.onActivityResult(1, -1, new Intent().setData(Uri.fromFile(junk)));
        waitFor(() -> start.getString(R.string.cantload).equals(ShadowToast.getTextOfLatestToast()));

        start.findViewById(R.id.shotphoto_button).performClick();
        // Without the camera feature the button only shows the cantcamera toast.
        assertEquals(start.getString(R.string.cantcamera), ShadowToast.getTextOfLatestToast());
        shadowOf(start.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        start.findViewById(R.id.shotphoto_button).performClick();
        Intent camera = shadowOf(start).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content URI under the app's provider authority, not a plain file
        // URI.
        assertEquals("com.cyrolia.jellify_deforme.provider", output.getAuthority());
        // Writes a photo where the camera would have saved it.
        photo(new File(StartActivity.cameraFile));
        // Request code 2 reads the result from cameraFile, so the data intent can be null.
        start.onActivityResult(2, -1, null);
        assertEquals(DeformScreen.class.getName(), opened().getComponent().getClassName());
        assertEquals(StartActivity.cameraFile, editor.filePath);
        assertEquals(1, start.getSharedPreferences("stats", 0).getLong("num_shots", 0));
        StartActivity.cameraFile = null;
        // With no camera file, the same result gives cantload, and the latest dialog must not be
        // left open.
        start.onActivityResult(2, -1, null);
        assertEquals(start.getString(R.string.cantload), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // A fresh editor makes filePath and loadedBitmap reflect only the shared picture.
        StartActivity.deformer = editor = new DeformEditor();
        ActivityController<StartActivity> shared = Robolectric.buildActivity(StartActivity.class, send).setup();
        start = shared.get();
        // The share is handled during setup, so the screen is already started without waiting.
        assertEquals(DeformScreen.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(file.getPath(), editor.filePath);
        // The content arrived intact even though the editor records a path other than the shared
        // file's.
        assertEquals(120, editor.loadedBitmap.getWidth());
        shared.pause().resume(); // back on the start screen, the shared picture is not opened again
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void editorShowsTheFittedPhotoWithATipAndMoveDragsThePicture() throws Exception {
        DeformScreen screen = editor();
        View view = DeformScreen.deformView;
        // Fitting keeps the aspect ratio, so at least one side matches the view exactly.
        assertTrue(editor.imageWidth == view.getWidth() || editor.imageHeight == view.getHeight());
        assertEquals(editor.getDisplayBitmap(), DeformScreen.deformView.imageBitmap);
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(screen.getString(R.string.movetip), tip.getText().toString());
        // A snapshot of the pixels before the drag, to prove the drag redrew them.
        int[] before = pixels(editor.sourceBitmap);

        int cx = editor.imageWidth / 2, cy = editor.imageHeight / 2;
        float[] centre = {cx, cy};
        // Maps the image centre to view coordinates, which are what touches use.
        DeformScreen.deformView.getImageMatrix().mapPoints(centre);
        drag(screen, centre[0], centre[1], 40);
        // A positive x offset takes colour from the right, per the renderer's shift test. So below
        // -64 at 20 pixels right of centre means that point now shows content from over a pixel to
        // its left: the picture followed the drag.
        assertTrue("moves along the drag", offsetAt(cx + 20, cy) < -64);
        // The bottom row of the centre column is untouched, so the drag acts near the touch only.
        assertEquals(0, offsetAt(cx, editor.imageHeight - 1));
        assertFalse(java.util.Arrays.equals(before, pixels(editor.sourceBitmap)));
        assertTrue(editor.deformed);
        assertEquals(View.VISIBLE, screen.undoButton.getVisibility());
    }

    @Test
    public void heldToolsKeepWorkingUndoRedoAndOldStyleUndo() throws Exception {
        DeformScreen screen = editor();
        screen.findViewById(R.id.tool_zoomin).performClick();
        int cx = editor.imageWidth / 2, cy = editor.imageHeight / 2;
        float[] centre = {cx, cy};
        DeformScreen.deformView.getImageMatrix().mapPoints(centre);
        touch(screen, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        Thread.sleep(150);
        // Sampled while the finger is still held, to compare with the value after the longer hold.
        int early = offsetAt(cx + 10, cy);
        Thread.sleep(300);
        DeformEditor.EditThread thread = editor.editThread;
        touch(screen, MotionEvent.ACTION_UP, centre[0], centre[1]);
        thread.join();
        idle();
        assertTrue("zoom in keeps pulling toward the centre", offsetAt(cx + 10, cy) < early && early < 0);
        // Cloned because later edits and undos change offsets in place.
        int[] first = editor.offsets.clone();

        screen.findViewById(R.id.tool_zoomout).performClick();
        // A zero-length drag is a press and hold, so zoom-out acts at the centre without movement.
        drag(screen, centre[0], centre[1], 0);
        int[] second = editor.offsets.clone();
        // Zoom-out pushes the point 10 pixels right of centre back up, above its zoom-in value.
        assertTrue(second[(cy * editor.imageWidth + cx + 10) * 2] > first[(cy * editor.imageWidth + cx + 10) * 2]);

        screen.findViewById(R.id.undo).performClick();
        assertArrayEquals(first, editor.offsets);
        assertEquals(View.VISIBLE, screen.redoButton.getVisibility());
        screen.findViewById(R.id.undo).performClick();
        // Two undos go back past both edits to the unedited state, so undo hides itself.
        assertTrue(editor.isIdentity());
        assertEquals(View.INVISIBLE, screen.undoButton.getVisibility());
        screen.findViewById(R.id.redo).performClick();
        assertArrayEquals(first, editor.offsets);
        screen.findViewById(R.id.redo).performClick();
        assertArrayEquals(second, editor.offsets);
        // After redoing both edits there is nothing left to redo.
        assertEquals(View.INVISIBLE, screen.redoButton.getVisibility());

        screen.findViewById(R.id.undo).performClick();
        // Returning from settings with result 0 must not lose the state that was undone to.
        screen.onActivityResult(1, 0, null);
        float[] corner = {editor.imageWidth / 10f, editor.imageHeight / 10f};
        DeformScreen.deformView.getImageMatrix().mapPoints(corner);
        // The zero-length touch near the corner must leave the centre's offsets untouched.
        drag(screen, corner[0], corner[1], 0);
        int at = (cy * editor.imageWidth + cx + 10) * 2;
        assertEquals("the undone-to deformation stays under a touch after settings", first[at], editor.offsets[at]);

        // In old-style undo, undo and redo change the strength instead of the offsets. Two undos
        // land on 48 and one redo on 56, so each step moves the level by 8.
        editor.lowMemMode = true;
        screen.findViewById(R.id.undo).performClick();
        screen.findViewById(R.id.undo).performClick();
        assertEquals(48, editor.strength);
        screen.findViewById(R.id.redo).performClick();
        assertEquals(56, editor.strength);
        drag(screen, centre[0], centre[1], 0);
        assertEquals("a new edit keeps the level it was made at", 64, editor.strength);
    }

    @Test
    public void levelPlayHideAndPreview() throws Exception {
        DeformScreen screen = editor();
        float[] centre = {editor.imageWidth / 2f, editor.imageHeight / 2f};
        DeformScreen.deformView.getImageMatrix().mapPoints(centre);
        drag(screen, centre[0], centre[1], 40);
        int[] full = pixels(editor.sourceBitmap);

        screen.findViewById(R.id.level).performClick();
        assertEquals(View.VISIBLE, screen.powerBar.getVisibility());
        // A maximum of 64 matches strength 64, which is one full unit in the mesh scale.
        assertEquals(64, screen.powerSeekBar.getMax());
        screen.onProgressChanged(screen.powerSeekBar, 0, true);
        // The level is applied when the touch stops, and idle runs the redraw.
        screen.onStopTrackingTouch(screen.powerSeekBar);
        idle();
        assertEquals(0, editor.strength);
        int[] none = pixels(editor.sourceBitmap);
        assertFalse(java.util.Arrays.equals(full, none));
        // At strength 0 the rendered image equals the unedited croppedBitmap.
        assertArrayEquals(pixels(editor.croppedBitmap), none);
        // Moves the bar back to full before play; no stop event follows.
        screen.onProgressChanged(screen.powerSeekBar, 64, true);

        // commit writes synchronously, so play reads the dark background setting.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("darkPlayBckg", true).commit();
        screen.findViewById(R.id.play).performClick();
        assertTrue(editor.animating);
        assertEquals(0xff000000, ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(View.INVISIBLE, screen.toolsButton.getVisibility());
        // 1300 ms of play before pausing gives the animation time to reverse.
        Thread.sleep(1300);
        screen.onPause();
        // The short wait lets the animation see the pause. Then the frame must stay fixed for 300
        // ms.
        Thread.sleep(150);
        int paused = editor.animationFrame;
        Thread.sleep(300);
        assertEquals(paused, editor.animationFrame);
        // The animation has either reversed direction or gone past frame 10.
        assertTrue("bounced back", editor.animationStep < 0 || paused > 10);
        screen.onResume();
        screen.findViewById(R.id.play).performClick();
        assertFalse(editor.animating);
        // Stopping play must bring the fully edited image back.
        waitFor(() -> java.util.Arrays.equals(full, pixels(editor.sourceBitmap)));

        screen.findViewById(R.id.hide).performClick();
        assertEquals(View.INVISIBLE, screen.toolsButton.getVisibility());
        screen.findViewById(R.id.hide).performClick();
        assertEquals(View.VISIBLE, screen.toolsButton.getVisibility());

        screen.findViewById(R.id.next).performClick();
        assertEquals(View.VISIBLE, screen.effectsBar.getVisibility());
        // Opening the effects bar builds the thumbnails, including index 3.
        assertNotNull(screen.thumbnails[3]);
        screen.findViewById(R.id.effect2).performClick();
        assertFalse(java.util.Arrays.equals(full, pixels(editor.getDisplayBitmap())));
        screen.findViewById(R.id.effectNo).performClick();
        // The display bitmap is compared through an RGB_565 copy of the source, so both sides go
        // through the same conversion.
        assertArrayEquals(pixels(editor.sourceBitmap.copy(Bitmap.Config.RGB_565, false)), pixels(editor.getDisplayBitmap()));
        screen.onBackPressed();
        assertFalse(DeformScreen.previewMode);
        // Back leaves preview mode, and the view again shows the source bitmap itself.
        assertEquals(editor.sourceBitmap, editor.getDisplayBitmap());
    }
}
