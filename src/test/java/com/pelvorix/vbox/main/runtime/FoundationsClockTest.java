/*
 * Checks two utilities. ServerClock's time grows with the boot clock, and after a reboot only the
 * time since boot is added to what was kept. GeoDistance.calculateDistance returns metres between
 * two latitude and longitude pairs.
 */
package com.pelvorix.vbox.main.runtime;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.pelvorix.vbox.main.util.GeoDistance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FoundationsClockTest {

    @Test
    public void runTimeAccumulatesAcrossADeviceRestart() {
        AppRunTimePrefs.init(RuntimeEnvironment.getApplication());
        ServerClock clock = ServerClock.getInstance();
        long start = clock.getCurrentTime();
        // Advancing the shadow clock by five minutes must move the clock's time by exactly 300000
        // ms.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        long running = clock.getCurrentTime();
        assertEquals(start + 5 * 60 * 1000, running);
        // After a reboot the boot clock restarts below the last value recorded: only the time
        // since this boot is added to what was kept.
        AppRunTimePrefs.setLastSysElapsedTime(SystemClock.elapsedRealtime() + 3600 * 1000);
        // For example, with 300000 ms kept and 2000 ms since boot, the expected value is 302000.
        assertEquals(running + SystemClock.elapsedRealtime(), clock.getCurrentTime());
    }

    @Test
    public void distanceBetweenTwoKnownPoints() {
        // Paris to London is about 344 km on this earth radius.
        double meters = GeoDistance.calculateDistance(48.8566, 2.3522, 51.5074, -0.1278);
        // A 1500 m tolerance allows for the earth radius the code uses.
        assertEquals(344_000, meters, 1_500);
        // Identical points give exactly zero.
        assertEquals(0, GeoDistance.calculateDistance(10, 20, 10, 20), 0);
    }
}
