/*
 * Helpers shared by the VPN tests: start copies the checked-in server list into a fresh temporary
 * folder with its free traffic replaced, then serves that folder through LocalServer; waitFor
 * pumps the Robolectric main looper while it polls a condition.
 */
package com.pelvorix.vbox.main.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import localserver.LocalServer;



import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the replacement servers on the test data, with the given free traffic per new user. */
final class VpnTestServer {
    static LocalServer start(long freeBytes) throws Exception {
        File dir = Files.createTempDirectory("vpn").toFile();
        String json = new String(Files.readAllBytes(Paths.get("src/test/resources/vpn/vpn_servers.json")), StandardCharsets.UTF_8);
        // A plain text replace, so start(0) writes "free": 0; it matches only that exact spelling
        // in the resource, and any other spacing or value leaves freeBytes unused.
        json = json.replace("\"free\": 104857600", "\"free\": " + freeBytes);
        Files.write(new File(dir, "vpn_servers.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        return LocalServer.start(dir);
    }


    /** Runs the main looper until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // 200 rounds of a 50 ms sleep make the 10 s limit; the condition is tested before the
        // first idle, so one that already holds costs no wait.
        for (int i = 0; i < 200 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        // A last idle delivers work queued by the final change before the caller goes on; the
        // assert then fails the test if time ran out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(met);
    }
}
