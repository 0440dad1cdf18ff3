package com.pelvorix.vbox.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bellevo.ui.task.TaskExecutor;

import org.jdeferred.multiple.MultipleResults;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cynotra.android.app.ActivityThread;
import cynotra.android.location.LocationRequestL;
import tracker.once.OnceTracker;

@RunWith(RobolectricTestRunner.class)
public class FoundationsSharedTest {

    @Test
    public void mirrorReadsHiddenActivityThreadMembers() {
        Application app = RuntimeEnvironment.getApplication();
        Object thread = ActivityThread.currentActivityThread.call();
        assertNotNull(thread);
        assertEquals(app.getPackageName(), ActivityThread.getProcessName.call(thread));
        assertEquals(app, ActivityThread.currentApplication.call());
        // A hidden field holder reads and writes a real instance.
        android.location.LocationRequest request = new android.location.LocationRequest.Builder(1000).build();
        LocationRequestL.mHideFromAppOps.set(request, true);
        assertTrue(LocationRequestL.mHideFromAppOps.get(request));
        // A failing call answers null instead of throwing.
        assertNull(ActivityThread.getProcessName.call("not a thread"));
    }

    @Test
    public void preferenceValuesOutliveTheInstance() {
        PreferenceHelper.getInstance().put("launchDualAppCount", 3);
        PreferenceHelper.getInstance().putString("personEmail", "a@b.c");
        PreferenceStore fresh = new PreferenceStore(RuntimeEnvironment.getApplication(), AppPreferenceKeys.GLOBAL_CONFIG);
        assertEquals(3, fresh.getValue("launchDualAppCount", 0));
        assertEquals(3, PreferenceHelper.getInstance().readInt("launchDualAppCount"));
        assertEquals("a@b.c", AppConfig.getInstance().getString("personEmail"));
        assertEquals("", PreferenceHelper.getInstance().getValue("missing"));
        long firstUse = PreferenceHelper.getInstance().getSavedTime();
        assertEquals(firstUse, PreferenceHelper.getInstance().getSavedTime());
        assertTrue(UserState.isSavedDateToday());
    }

    @Test
    public void whenDeliversResultsAndFailuresOnTheMainThread() throws Exception {
        List<Object> seen = new ArrayList<>();
        AtomicReference<Thread> doneThread = new AtomicReference<>();
        TaskExecutor executor = TaskExecutor.getInstance();
        executor.when(() -> Thread.currentThread().getName()).done(v -> {
            doneThread.set(Thread.currentThread());
            seen.add(v);
        });
        executor.when(() -> {
            throw new IllegalStateException("boom");
        }).fail(t -> seen.add(t.getMessage()));
        executor.when(executor.when(() -> 1), executor.when(() -> "two"))
                .done((MultipleResults r) -> seen.add(r.get(0).getResult() + "," + r.get(1).getResult()));
        for (int i = 0; i < 200 && seen.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, seen.size());
        assertTrue(seen.contains("TaskQueue"));
        assertTrue(seen.contains("boom"));
        assertTrue(seen.contains("1,two"));
        assertEquals(Looper.getMainLooper().getThread(), doneThread.get());
    }

    @Test
    public void eventFlagIsOneStoreUnderEveryName() {
        assertFalse(EventLogger.isMarked("sticker_grant_authorization"));
        EventLogger.logEvent("sticker_grant_authorization");   // WelcomeDialog
        assertTrue(EventLogger.isMarked("sticker_grant_authorization"));   // LoadingActivity
        assertTrue(EventLogger.isEnabled("sticker_grant_authorization"));  // UnLockNumberActivity
        OnceTracker.markLogged("newuser_show_redpoint");   // HomePresenter
        assertTrue(EventLogger.isMarked("newuser_show_redpoint"));   // LoadingActivity
        assertFalse(EventLogger.isLogged("guide_addapps_btn"));
    }
}
