/*
 * Robolectric tests of the app's background network jobs, run against counter and event servers
 * that each test starts fresh. Launching MainActivity must send exactly one count carrying the app
 * name and log the reply. With no network, a request through the shared client must fail with
 * NoInternetException and send nothing. The splash screen posts one event until a reply stores the
 * IsDebug flag as false. It also starts the ad service, whose empty answer leaves the ad
 * preferences empty. Because ClientHolder.client is reset before each test, a test must build an
 * activity before it uses the client.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.network.DebugSettings;
import app.servers.CounterServer;
import app.servers.EventServer;

import com.cyrolia.jellify_deforme.R;
import com.cyrolia.jellify_deforme.SpleshActivity;
import com.fenvatro.himsquad.myads.AdverticementAPICallingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records the app names received, which the launch and offline tests compare exactly.
     */
    private CounterServer counter;
    /**
     * Records raw event request bodies in arrival order, so the splash test can count them and
     * parse the first.
     */
    private EventServer events;

    @Before
    public void startServers() throws Exception {
        // Fresh servers per test keep the recorded lists empty at the start, so size and emptiness
        // checks see only the current test's traffic.
        counter = CounterServer.start();
        events = EventServer.start();
        // The client keeps the context of its first send, so each test builds its own.
        ClientHolder.client = null;
        // Set here so it is in place before any activity in the test is built.
        DebugSettings.enabled = true;
    }

    @After
    public void stopServers() {
        counter.stop();
        events.stop();
    }

    // Runs the main looper until the condition holds, for up to 10 s.
    static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms gives the 10 s limit. Each sleep lets worker threads progress, and
        // each idle runs the callbacks they posted to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the limit runs out, the test fails here rather than at a later, less telling
        // assertion.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void openingTheScreenCountsTheLaunchOnceAndLogsTheReply() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first ClsCommon log line, which shows the reply has come back.
        await(() -> !ShadowLog.getLogsForTag("ClsCommon").isEmpty());
        // The extra wait and idle give a second, duplicate count time to arrive, so the
        // single-element check below would catch it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(app.getString(R.string.app_name)), counter.appNames);
        assertEquals("1", ShadowLog.getLogsForTag("ClsCommon").get(0).msg);
    }

    @Test
    public void offlineTheCallFailsWithNoInternetAndSendsNothing() throws Exception {
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Building the screen sets ClientHolder.client, which the next call uses; without it the
        // field would still be null from the setup.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The one-element array lets the anonymous callback hand the throwable back to the test.
        Throwable[] failure = new Throwable[1];
        ClientHolder.client.a(ApiService.class).insertApiCounter(d.M.a(null, "{}".getBytes()))
                .a(new f.d_2<Object>() {
                    // Any response at all means the request went out, so it fails the test.
                    public void a(f.b_2<Object> call, f.J<Object> response) { fail(); }
                    public void a(f.b_2<Object> call, Throwable t) { failure[0] = t; }
                });
        await(() -> failure[0] != null);
        assertTrue(String.valueOf(failure[0]), failure[0] instanceof NoInternetException);
        assertTrue(counter.appNames.isEmpty());
    }

    @Test
    public void splashPostsTheEventUntilTheAnswer200ClearsIsdebug() throws Exception {
        SharedPreferences debug = app.getSharedPreferences("IsDebug", 0);
        Robolectric.buildActivity(SpleshActivity.class).setup();
        // The default of true makes a missing key count as not done yet.
        await(() -> !debug.getBoolean("isdebug", true));
        assertEquals(events.bodies.toString(), 1, events.bodies.size());
        assertEquals(app.getPackageName(), new JSONObject(events.bodies.get(0)).getString("ename"));
        // The second launch sees the flag already false. The 500 ms pause gives any stray post
        // time to reach the server, so the count must stay at one.
        Robolectric.buildActivity(SpleshActivity.class).setup();
        Thread.sleep(500);
        assertEquals(events.bodies.toString(), 1, events.bodies.size());
    }

    @Test
    public void theServiceRunsAtLaunchAndItsEmptyAnswerStoresNoAdIds() throws Exception {
        // commit writes synchronously, so the flag is false before the splash reads it.
        app.getSharedPreferences("IsDebug", 0).edit().putBoolean("isdebug", false).commit(); // no event post
        Robolectric.buildActivity(SpleshActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdverticementAPICallingService.class.getName(), started.getComponent().getClassName());
        // Runs AsyncTask work inline, so the service's request finishes inside startCommand.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(AdverticementAPICallingService.class, started).create().startCommand(0, 1);
        // Delivers the results the task posted to the main thread before the preferences are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("sp_adv", 0).getAll().isEmpty());
        assertFalse(new AdPrefs(app).hasAdIds());
    }
}
