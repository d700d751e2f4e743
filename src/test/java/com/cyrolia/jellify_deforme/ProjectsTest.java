/*
 * Follows a project from the editor to the start screen's list and back. editPhoto fills the
 * editor with a patterned photo and a fixed mesh, saveAsDeformation and leave save it and return
 * to the start screen, and rows waits until the list has built a view for each item. setUp gives
 * each test a new static StartActivity.deformer and a new start activity, which is paused and
 * stopped while the editor runs and restarted after it finishes. waitFor and idle drive the main
 * looper, since rows, previews and loading finish only after posted work runs.
 */
package com.cyrolia.jellify_deforme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import deform.engine.DeformEditor;
import deform.engine.FramePreview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Projects: save as deformation, the start screen's list, open, share, delete, leave the editor. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
    /**
     * Kept so the start activity can be paused while the editor runs and restarted when it
     * finishes.
     */
    ActivityController<StartActivity> startCtl;
    StartActivity start;
    File dir;

    @Before
    public void setUp() {
        // A new shared editor per test, so no photo or mesh carries over from an earlier test.
        StartActivity.deformer = new DeformEditor();
        dir = new File(StartActivity.deformer.getDeformationDir()); // a new folder for each test
        startCtl = Robolectric.buildActivity(StartActivity.class).setup();
        start = startCtl.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition, running posted main-thread work and sleeping 20 ms between checks, and
     * fails with "timed out" once 10 s pass without it holding.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Copies every pixel row by row into one array, so assertArrayEquals passes only when each
     * pixel of two bitmaps matches.
     */
    static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    DeformScreen openEditor(Intent intent) {
        // The start screen is paused and stopped first, as when the editor covers it; leave
        // restarts it.
        startCtl.pause().stop();
        DeformScreen screen = Robolectric.buildActivity(DeformScreen.class, intent).setup().get();
        idle(); // lays out the image view, which fits the photo
        return screen;
    }

    /** The editor on a 60x40 photo, deformed and at strength 40. */
    DeformScreen editPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 60; x++) photo.setPixel(x, y, 0xff000000 | x * 4 << 16 | y * 6 << 8 | (x / 5 + y / 5) % 2 * 255);
        StartActivity.deformer.setPhoto(photo, null);
        DeformScreen screen = openEditor(new Intent(start, DeformScreen.class));
        DeformEditor ed = StartActivity.deformer;
        // After commitDeformation the mesh is overwritten with values cycling by index mod 13 in
        // steps of 40: index 0 gives -240, index 6 gives 0, index 12 gives 240.
        ed.commitDeformation();
        for (int i = 0; i < ed.offsets.length; i++) ed.offsets[i] = (i % 13 - 6) * 40;
        ed.strength = 40;
        // redraw is called so the deformed picture read later from sourceBitmap reflects this
        // mesh.
        ed.redraw();
        return screen;
    }

    void saveAsDeformation(DeformScreen screen) {
        screen.findViewById(R.id.save).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Save as deformation must be the last item of the save menu; it is clicked at that
        // position.
        assertEquals(screen.getString(R.string.saveasdeformation), list.getAdapter().getItem(list.getCount() - 1));
        list.performItemClick(null, list.getCount() - 1, 0);
    }

    /** Back in the editor, answered with button, and the start screen shows again. */
    void leave(DeformScreen screen, int button) {
        // Back in the editor must ask whether to save; after the answer the editor must be
        // finishing, and the start screen comes back through restart and resume, with posted work
        // run after each step.
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.asksave), shadowOf(ask).getMessage());
        ask.getButton(button).performClick();
        idle();
        assertTrue(screen.isFinishing());
        startCtl.restart().resume();
        idle();
    }

    /** Long-presses row 0 and clicks the option of the row's menu. */
    static void rowMenu(ListView list, int option) {
        // Calls the long-click listener directly on the first row, then checks the menu opened as
        // a floating dialog before clicking the option in it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().getWindow().isFloating());
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    ListView rows() throws InterruptedException {
        ListView list = start.findViewById(R.id.listview);
        // Rows are built only after posted work runs; waiting until the child count equals the
        // item count means each row view exists, and an empty list passes at once.
        waitFor(() -> list.getChildCount() == list.getCount());
        return list;
    }

    @Test
    public void savedDeformationIsListedFirstWithBothPictures() throws Exception {
        // An older project dated 1000 ms after the epoch, so the new save must be listed before
        // it.
        File older = new File(dir, "older.dfm");
        dir.mkdirs();
        assertTrue(older.createNewFile() && older.setLastModified(1000));
        DeformScreen screen = editPhoto();
        int[] photo = pixels(StartActivity.deformer.croppedBitmap), deformed = pixels(StartActivity.deformer.sourceBitmap);
        saveAsDeformation(screen);
        leave(screen, DialogInterface.BUTTON_NEGATIVE);

        ListView list = rows();
        // The right-hand preview is filled later than the row itself, so the test waits for it
        // before comparing.
        waitFor(() -> ((FramePreview) list.getChildAt(0)).rightBitmap != null);
        assertEquals(2, list.getCount());
        assertEquals(older.getPath(), list.getItemAtPosition(1));
        assertEquals(View.GONE, start.findViewById(R.id.img_no_data).getVisibility());
        FramePreview row = (FramePreview) list.getChildAt(0);
        // The row shows the cropped photo on the left and the deformed picture on the right, pixel
        // for pixel.
        assertArrayEquals(photo, pixels(row.leftBitmap));
        assertArrayEquals(deformed, pixels(row.rightBitmap));
    }

    @Test
    public void rowOpensTheEditorOnItsProjectAndAnUnreadableFileOpensNothing() throws Exception {
        DeformScreen screen = editPhoto();
        DeformEditor ed = StartActivity.deformer;
        int[] mesh = ed.offsets.clone(), photo = pixels(ed.croppedBitmap), deformed = pixels(ed.sourceBitmap);
        saveAsDeformation(screen);
        leave(screen, DialogInterface.BUTTON_NEGATIVE);
        // A new editor before opening the row, so strength, mesh and pictures can only match if
        // they are read back from the saved file.
        StartActivity.deformer = new DeformEditor();

        ListView list = rows();
        // Opening a row ends in an editor intent once the file is loaded; the test waits for that
        // intent and opens the editor with it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        openEditor(shadowOf(start).getNextStartedActivity());
        ed = StartActivity.deformer;
        assertEquals(40, ed.strength);
        assertArrayEquals(mesh, ed.offsets);
        assertArrayEquals(photo, pixels(ed.croppedBitmap));
        assertArrayEquals(deformed, pixels(ed.sourceBitmap));

        Bitmap loaded = ed.loadedBitmap;
        // Overwrites the saved project with text; opening it must start no activity and leave the
        // editor's loaded bitmap the same object.
        try (FileOutputStream out = new FileOutputStream((String) list.getItemAtPosition(0))) {
            out.write("not a project".getBytes());
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertSame(loaded, StartActivity.deformer.loadedBitmap);
    }

    @Test
    public void rowMenuSharesClosesAndDeletesAfterAsking() throws Exception {
        DeformScreen screen = editPhoto();
        // Answering yes on leaving writes exactly one project into the folder, the file the delete
        // steps below check.
        leave(screen, DialogInterface.BUTTON_POSITIVE);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        ListView list = rows();

        // Close dismisses the row menu without acting.
        rowMenu(list, R.id.img_close);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        rowMenu(list, R.id.loutShare);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing() && chooser.findViewById(R.id.what_send) != null);
        chooser.dismiss();

        // Delete is asked twice in this order: No must keep the file and its row, then Yes removes
        // both, leaving the list empty.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            rowMenu(list, R.id.loutDelete);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(start.getString(R.string.askdeleteproj), shadowOf(ask).getMessage());
            ask.getButton(button).performClick();
            idle();
            boolean kept = button == DialogInterface.BUTTON_NEGATIVE;
            assertEquals(kept, saved[0].exists());
            assertEquals(kept ? 1 : 0, list.getAdapter().getCount());
        }
    }
}
