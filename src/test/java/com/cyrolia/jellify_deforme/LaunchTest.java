/*
 * Robolectric tests of app launch and the start screen. The splash waits 2 s, then asks for
 * permissions with the camera first unless they are already granted. Whatever the answer, it
 * finishes and opens StartActivity, which shows its empty-state view and counts each launch in the
 * stats preferences. On the start screen, back opens an exit dialog whose share, rate and later
 * buttons each close it. The menu button opens the settings screen: its oldStyleUndo option
 * reaches the editor through onActivityResult, and its share option sends the app through a
 * chooser.
 */
package com.cyrolia.jellify_deforme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.ads.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    // Runs the splash for its 2 s and answers the permission request; returns the screen it opens.
    static Intent launch(boolean grant) {
        SpleshActivity splash = Robolectric.buildActivity(SpleshActivity.class).setup().get();
        // Idling 1900 ms and then another 100 ms pins the splash delay to the 2 s boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Takes off the queue the activity started at 2 s, so the one returned below is the start
        // that follows the permission answer.
        shadowOf(splash).getNextStartedActivity();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Request code 1001, with the same answer for three permission entries.
        splash.onRequestPermissionsResult(1001, asked, new int[]{answer, answer, answer});
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensTheStartScreenWhateverThePermissionAnswer() {
        // Runs the flow once granted and once denied; both answers must reach the start screen.
        for (boolean grant : new boolean[]{true, false}) {
            Intent next = launch(grant);
            assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
            StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
            assertEquals(View.VISIBLE, start.findViewById(R.id.img_no_data).getVisibility());
        }
        // Two passes through the loop give two counted starts, one per pass.
        assertEquals(2, RuntimeEnvironment.getApplication()
                .getSharedPreferences("stats", 0).getLong("num_starts", 0));
    }

    @Test
    public void grantedPermissionsSkipTheRequest() {
        Application app = RuntimeEnvironment.getApplication();
        // With all three permissions already granted, the splash must start StartActivity at 2 s
        // and ask nothing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SpleshActivity splash = Robolectric.buildActivity(SpleshActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitDialogSharesRatesOrLeaves() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        int[] buttons = {R.id.rl_share, R.id.rl_rateus, R.id.rl_later};
        for (int button : buttons) {
            // Each back press opens a new exit dialog, so every button is tested on a fresh one.
            start.onBackPressed();
            ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.extraText.getText().toString().contains(start.getString(R.string.app_name)));
            dialog.findViewById(button).performClick();
            assertTrue(!dialog.isShowing());
        }
        // The newest started activity comes first.
        Intent rate = shadowOf(start).getNextStartedActivity();
        // The rate button opens the store page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.cyrolia.jellify_deforme", rate.getDataString());
        Intent share = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps a send intent that attaches a stream.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The later button finishes the start screen.
        assertTrue(start.isFinishing());
    }

    @Test
    public void settingsOpenFromTheMenuButtonAndShareTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.menuBtn).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        // The settings screen is built from the intent the menu button started.
        Prefs prefs = Robolectric.buildActivity(Prefs.class, intent).setup().get();
        for (String key : new String[]{"oldStyleUndo", "showToolTips", "darkPlayBckg"}) {
            assertNotNull(key, prefs.findPreference(key));
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(prefs).edit().putBoolean("oldStyleUndo", true).commit();
        // Request code 1 is the return from settings, where the start screen reads oldStyleUndo
        // into the editor's lowMemMode. commit has already written the value.
        start.onActivityResult(1, 0, null);
        assertTrue(StartActivity.deformer.lowMemMode);
        Preference share = prefs.findPreference("share");
        // Calls the preference's click listener directly, as a tap would.
        share.getOnPreferenceClickListener().onPreferenceClick(share);
        Intent chooser = shadowOf(prefs).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
