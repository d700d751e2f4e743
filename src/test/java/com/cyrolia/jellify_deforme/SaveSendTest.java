/*
 * Drives the editor's save menu and send chooser end to end on a 1600 x 1200 checkered JPEG. setUp
 * installs a new file cache, editor and host helpers (media scanner, encoder, chat app) before
 * each test; edit loads the photo, waits out the face search and applies a uniform horizontal
 * shift; save clicks a save menu item by its label. Results are checked as files in the album
 * folder, as toasts, and as the intent the chosen app would receive. waitFor allows up to 30 s for
 * exports to finish while the main looper is idled.
 */
package com.cyrolia.jellify_deforme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;


import deform.engine.DeformEditor;
import deform.engine.ExternalStorageCache;
import host.ChatApp;
import host.DeviceEncoder;
import host.MediaScanProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Save as image, full image and animation; send from the editor and from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class SaveSendTest {
    /**
     * 640 * 480 luma bytes plus half as many chroma bytes gives 460800 bytes per frame.
     */
    static final int FRAME = 640 * 480 * 3 / 2; // one YUV 4:2:0 frame of the video
    File photo;
    ActivityController<DeformScreen> screenCtl;
    DeformScreen screen;

    @Before
    public void setUp() throws Exception {
        StartActivity.fileManager = new ExternalStorageCache(DeformEditor.appName);
        StartActivity.deformer = new DeformEditor();
        StartActivity.firstRun = false;
        // The host helpers are installed for each test; the tests later read
        // MediaScanProvider.scanned and expect ChatApp.ACTIVITY as the send target.
        MediaScanProvider.install();
        DeviceEncoder.install();
        ChatApp.install();
        // A 1600 x 1200 photo of 160 px squares; the editor loads it at 800 x 600.
        Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // Squares alternate between two colours every 160 px, so a shift or a wrong scale shows up
        // as a change of colour.
        for (int y = 0; y < 1200; y++)
            for (int x = 0; x < 1600; x++) b.setPixel(x, y, (x / 160 + y / 160) % 2 == 0 ? 0xffe04020 : 0xff2060c0);
        photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks first, then fails on timeout or runs posted work; the 20 ms sleep sits in the
        // loop's update part, after each failed check.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The editor on the photo once its faces are looked for, the mesh shifting 20 px at strength 40.
    void edit() throws Exception {
        assertTrue(StartActivity.deformer.loadImage(photo.getPath()));
        screenCtl = Robolectric.buildActivity(DeformScreen.class, new Intent(RuntimeEnvironment.getApplication(), DeformScreen.class)).setup();
        screen = screenCtl.get();
        // Gives the image view its 480 x 640 size by hand; the loading dialog closes once faces
        // have been looked for.
        screen.findViewById(R.id.image_view).layout(0, 0, 480, 640);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        DeformEditor editor = StartActivity.deformer;
        editor.commitDeformation();
        // Only even indices, the x part of each pair, are set; 20 * 64 is the 20 px shift, so 64
        // units make one pixel, and y parts keep what commitDeformation left.
        for (int i = 0; i < editor.offsets.length; i += 2) editor.offsets[i] = 20 * 64;
        editor.strength = 40;
        editor.redraw();
    }

    /**
     * Opens the save menu and clicks each item whose text equals the label.
     */
    void save(int label) {
        screen.findViewById(R.id.save).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++)
            if (screen.getString(label).equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, 0);
    }

    /**
     * The files of the app's album folder on external storage, or null when that folder does not
     * exist.
     */
    File[] album() {
        return new File(Environment.getExternalStorageDirectory(), DeformEditor.appName + "/" + screen.getString(R.string.albumname)).listFiles();
    }

    /**
     * The first album file whose name ends with ext, in listFiles order, or null when none does.
     */
    File saved(String ext) {
        for (File f : album()) if (f.getName().endsWith(ext)) return f;
        return null;
    }

    // Mean difference of a channel between a and b scaled to a's size.
    static double diff(Bitmap a, Bitmap b) {
        // b is scaled with filtering to a's size; absolute differences of the blue, green and red
        // bytes are summed and divided by three times the pixel count, so 0 means identical and
        // 255 is the largest mean.
        Bitmap s = Bitmap.createScaledBitmap(b, a.getWidth(), a.getHeight(), true);
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                for (int shift = 0; shift < 24; shift += 8) sum += Math.abs((a.getPixel(x, y) >> shift & 255) - (s.getPixel(x, y) >> shift & 255));
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }

    @Test
    public void saveAsImageAndFullImageWriteTheShownPictureToTheAlbum() throws Exception {
        edit();
        // Both saves start back to back; the progress dialog taken after them belongs to the
        // full-image save.
        save(R.string.saveasimage);
        save(R.string.saveasfullimage);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.savedas)));
        // The toast names the last file written, the full image ending in _big.jpg.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("_big.jpg"));
        assertEquals(2, album().length);
        for (File jpeg : album()) {
            Bitmap picture = BitmapFactory.decodeFile(jpeg.getPath());
            // The full image keeps the photo's 1600 px width, the plain save the editor's 800 px.
            assertEquals(jpeg.getName().endsWith("_big.jpg") ? 1600 : 800, picture.getWidth());
            // Each file must look like the shown picture within a mean channel difference of 8.
            assertTrue(diff(StartActivity.deformer.sourceBitmap, picture) < 8);
            // Each file must also reach the media scanner.
            waitFor(() -> MediaScanProvider.scanned.contains(jpeg.getPath()));
        }
        // With the source photo deleted the full image cannot be rebuilt, and the editor must say
        // so in a toast.
        assertTrue(photo.delete());
        save(R.string.saveasfullimage);
        assertEquals(screen.getString(R.string.nofullfile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsAnimationEncodesOneBounceAsVideoOrGifAndBackCancels() throws Exception {
        edit();
        save(R.string.saveasgif);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertTrue(progress.getProgress() > 90);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.gifsavedas)));
        byte[] video = Files.readAllBytes(saved(".mp4").toPath());
        // The video is 21 raw frames: 21 * 460800 = 9676800 bytes.
        assertEquals(21 * FRAME, video.length);
        assertTrue(video[0] != 0); // luma of the semi-planar format the encoder lists

        // Records the toast count so cancelling can be shown to add none.
        int toasts = ShadowToast.shownToastCount();
        save(R.string.saveasgif);
        // Back on the progress dialog cancels the export; after the wait the toast count must be
        // unchanged.
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(() -> !StartActivity.deformer.cancelled);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With animated off the same menu item writes a GIF rather than the MP4.
        screen.animated = false;
        save(R.string.saveasgif);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(saved(".gif")));
        // The GIF holds the same 21 frames; frames 0, 10 and 20 are compared.
        assertEquals(21, reader.getNumImages(true));
        BufferedImage first = reader.read(0), middle = reader.read(10), last = reader.read(20);
        // Samples 7 rows by 10 columns, 70 points, 32 px apart in the 320 x 240 GIF.
        int moved = 0;
        // 8 px from the 32 px squares' edges: the photo, squares moved 12.5 px, the photo again.
        for (int y = 16; y < 240; y += 32)
            for (int x = 24; x < 320; x += 32) {
                // x * 5 / 2 maps a GIF point to the 800 x 600 loaded bitmap, e.g. (24, 16) reads
                // (60, 40).
                int want = StartActivity.deformer.loadedBitmap.getPixel(x * 5 / 2, y * 5 / 2), got = first.getRGB(x, y);
                // The first frame must match the loaded photo within 40 per channel, the last must
                // equal the first exactly, and the middle must differ at more than 35 of the 70
                // points.
                for (int shift = 0; shift < 24; shift += 8) assertEquals(want >> shift & 255, got >> shift & 255, 40);
                assertEquals(got, last.getRGB(x, y));
                if (middle.getRGB(x, y) != got) moved++;
            }
        assertTrue(moved > 35);
    }

    // Picks the chat app in the chooser for the photo or the animation, waits for the export and
    // returns what the app is sent, if anything.
    static Intent send(Activity from, boolean photoMode) throws Exception {
        // For animations the anim_gif control switches the chooser's mode before the list's first
        // app, the chat app, is clicked.
        Dialog chooser = ShadowDialog.getLatestDialog();
        if (!photoMode) chooser.findViewById(R.id.anim_gif).performClick();
        ((ListView) chooser.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // Null when no activity was started, as after a failed or cancelled export.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void sendGivesThePhotoOrAnimationToTheChosenAppOrSaysWhyNot() throws Exception {
        edit();
        // Photo mode must send a JPEG and animation mode an MP4, each through the app's content
        // provider under the name of the non-empty file at sharePath.
        for (boolean photoMode : new boolean[] {true, false}) {
            screen.findViewById(R.id.send).performClick();
            Intent sent = send(screen, photoMode);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(ChatApp.ACTIVITY, sent.getComponent().getClassName());
            assertEquals(photoMode ? "image/jpeg" : "video/mp4", sent.getType());
            Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.cyrolia.jellify_deforme.provider", uri.getAuthority());
            assertTrue(uri.getPath().endsWith("/" + new File(screen.sharePath).getName()));
            assertTrue(new File(screen.sharePath).length() > 0);
        }
        // Cancelling an animation send must start nothing and show no toast.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.anim_gif).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(() -> !StartActivity.deformer.cancelled);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());

        File temp = new File(StartActivity.fileManager.cacheDir); // turned into a file: the export fails
        // The folder's files go first, because File.delete does not remove a non-empty folder.
        for (File f : temp.listFiles()) f.delete();
        assertTrue(temp.delete() && temp.createNewFile());
        screen.findViewById(R.id.send).performClick();
        // The failed export must start no activity and show the cantsend toast.
        assertNull(send(screen, true));
        assertEquals(screen.getString(R.string.cantsend), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startScreenSendsTheProjectItLoadsAfterTheEditorStopped() throws Exception {
        ActivityController<StartActivity> startCtl = Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen is stopped behind the editor and restarted once the editor is
        // destroyed, then must list the saved project.
        startCtl.pause().stop();
        edit();
        // A copy of the shown picture, kept for comparison after the editor is destroyed.
        Bitmap shown = StartActivity.deformer.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        screen.onBackPressed();
        // Yes to the save question writes the project the start screen then lists.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screenCtl.pause().stop().destroy();
        StartActivity start = startCtl.restart().resume().get();
        ListView list = start.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.loutShare).performClick();
        // Sharing from the list must export a JPEG close to the picture shown before leaving.
        assertEquals("image/jpeg", send(start, true).getType());
        assertTrue(diff(shown, BitmapFactory.decodeFile(start.sharePath)) < 8);
    }
}
