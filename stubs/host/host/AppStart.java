// Stand-in for the Android host: with the stand-in servers and the device's encoder in place,
// starts the app from its launcher activity under Robolectric, runs the services it starts,
// answers the permission request as a user would, saves a PNG of each screen it reaches under
// target/screens and prints which activity is in front.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.servers.CounterServer;
import app.servers.EventServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        CounterServer counter = CounterServer.start();
        EventServer events = EventServer.start();
        DeviceEncoder.install();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = open(launch);
        // Services the app started run only in this loop, after the launch activity is set up,
        // each with one start command; a device starts them itself.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            System.out.println("Service started: " + type.getName());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            int[] granted = new int[asked.length];
            // Every permission asked for is granted without a dialog, whereas on a device the user
            // may refuse any of them.
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);
        }
        open(shadowOf(splash).getNextStartedActivity());
        System.out.println("Counter server received: " + counter.appNames + ", event server: " + events.bodies);
        counter.stop();
        events.stop();
    }

    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity in front: " + activity.getClass().getName());
        View view = activity.getWindow().getDecorView();
        // Screens are drawn at a fixed 480 by 800 pixels, not at the size of the device's display.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
        return activity;
    }
}
