/*
 * Checks that the mirror holders in cynotra.android reach hidden framework members. Static and
 * instance methods are called on ActivityThread, and a hidden LocationRequest field is written and
 * read back on a real object. A call made on a receiver of the wrong type returns null instead of
 * throwing.
 */
package com.pelvorix.vbox.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cynotra.android.app.ActivityThread;
import cynotra.android.location.LocationRequestL;

@RunWith(RobolectricTestRunner.class)
public class FoundationsSharedTest {

    @Test
    public void mirrorReadsHiddenActivityThreadMembers() {
        Application app = RuntimeEnvironment.getApplication();
        // call() with no arguments invokes the static method. getProcessName instead takes its
        // receiver as the first argument.
        Object thread = ActivityThread.currentActivityThread.call();
        assertNotNull(thread);
        assertEquals(app.getPackageName(), ActivityThread.getProcessName.call(thread));
        assertEquals(app, ActivityThread.currentApplication.call());
        // A hidden field holder reads and writes a real instance.
        android.location.LocationRequest request = new android.location.LocationRequest.Builder(1000).build();
        // The holder writes into the real request object, so the get that follows sees true.
        LocationRequestL.mHideFromAppOps.set(request, true);
        assertTrue(LocationRequestL.mHideFromAppOps.get(request));
        // A failing call answers null instead of throwing.
        assertNull(ActivityThread.getProcessName.call("not a thread"));
    }
}
