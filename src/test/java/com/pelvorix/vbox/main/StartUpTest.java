/*
 * Checks what the app does on start-up: it forwards report broadcasts to statistics, reports the
 * server process as alive, and keeps and uploads a clone's crash. Each test reads the events
 * recorded by TokenProvider. waitFor drives both Robolectric's main looper and real time, so that
 * work posted to the looper and work on background threads can both finish. The crash test must
 * follow a fixed order: wait past the listener's registration, report the crash, wait past the
 * handling delay, then run the upload service by hand.
 */
package com.pelvorix.vbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelvorix.vbox.client.monitor.CrashMonitor;
import com.pelvorix.vbox.main.util.CrashUploadService;
import com.pelvorix.vbox.server.esservice.am.AppDirs;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import dgb.token.TokenProvider;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Each recorded event is an array of type, key and value. A null value matches any value;
     * otherwise the value only has to contain it, so "relay_val" also matches a value that wraps
     * it.
     */
    private static boolean recorded(String type, String key, String value) {
        return TokenProvider.getEvents().stream().anyMatch(e -> e[0].equals(type) && e[1].equals(key)
                && (value == null || (e[2] != null && e[2].contains(value))));
    }

    /**
     * Each round advances the main looper by 100 ms of virtual time and sleeps 20 ms of real time,
     * so background threads get a chance to run. Polling stops after at most 100 rounds, which is
     * 10 s of virtual time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more here, so a wait that ran out fails the test instead
        // of passing silently.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void reportBroadcastsReachStatistics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("REPORT_EVENT_RECEIVER").putExtra("key", "relay_key").putExtra("val", "relay_val"));
        // This relay carries its value under "val-json" instead of "val", so it is checked with a
        // null value, which accepts any value.
        app.sendBroadcast(new Intent("REPORT_EVENT_RECEIVER").putExtra("key", "relay_json").putExtra("val-json", "{\"a\":1}"));
        waitFor(() -> recorded("event", "relay_key", "relay_val") && recorded("event", "relay_json", null));

        // A relay without extras is dropped.
        app.sendBroadcast(new Intent("REPORT_EVENT_RECEIVER"));
        // Only the looper is drained here, with no wait, so this checks that nothing is recorded
        // synchronously under an empty key.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TokenProvider.getEvents().stream().noneMatch(e -> "".equals(e[1])));
    }

    @Test
    public void theServerProcessStartReportsAlive() throws Exception {
        // the server process's start sends the alive broadcast without extras
        waitFor(() -> TokenProvider.getEvents().stream().anyMatch(e -> "alive".equals(e[0])));
    }

    @Test
    public void aCloneCrashIsKeptAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the crash listener is registered 2 s after start-up, and a crash is handled 10 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The log is written to external storage, so the storage must read as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashMonitor.getInstance().reportCrash("com.example.crashy", "boom");
        // the engine writes the crash's log for the package on the phone's storage
        File logs = AppDirs.getLogFile(app, "com.example.crashy");
        waitFor(() -> logs.listFiles() != null && logs.listFiles().length == 1);
        assertTrue(new String(Files.readAllBytes(logs.listFiles()[0].toPath())).contains("crash app=com.example.crashy"));
        // 11 s goes past the 10 s handling delay, which is what adds the package to
        // pendingCrashPkgs and starts the upload service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Collections.singleton("com.example.crashy"),
                PreferenceHelper.getInstance().getStringSet("pendingCrashPkgs"));
        // Robolectric queues started services without running them. The queue is drained until the
        // CrashUploadService intent turns up, and other services are skipped.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !CrashUploadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertTrue(started != null);

        // The service is built and started by hand with flags 0 and start id 1, because
        // Robolectric does not run started services.
        org.robolectric.Robolectric.buildService(CrashUploadService.class, started).create().startCommand(0, 1);
        waitFor(() -> recorded("event", "third_part_app_crash_upload", "com.example.crashy"));
        // A successful upload must clear the pending set; an absent set and an empty set both
        // count as cleared.
        assertTrue(PreferenceHelper.getInstance().getStringSet("pendingCrashPkgs") == null
                || PreferenceHelper.getInstance().getStringSet("pendingCrashPkgs").isEmpty());
    }
}
