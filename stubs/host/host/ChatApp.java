// Stand-in for another app on the device: install() makes com.example.chat's activity
// com.example.chat.Send answer ACTION_SEND for JPEG and GIF.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

public class ChatApp {
    public static final String ACTIVITY = "com.example.chat.Send";

    public static void install() {
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.name = ACTIVITY;
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        // Only a send intent of exactly one of these two types resolves to the chat activity here.
        for (String type : new String[] {"image/jpeg", "image/gif"}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), chat);
        }
    }
}
