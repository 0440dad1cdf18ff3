/*
 * Checks that events reach the statistics record: ReportService events, StatisticsManager's
 * once-a-day event, the install token and TaskRunner work. Recorded events are read back through
 * valuesOf. valuesOf runs the main looper and polls TokenProvider.getEvents until enough entries
 * for a key have arrived, so reports that finish later are still seen.
 */
package com.bellevo.ui.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bellevo.ui.task.TaskRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dgb.token.TokenProvider;

@RunWith(RobolectricTestRunner.class)
public class StatsReportTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Values recorded by the statistics stand-in for key, once at least n have arrived. */
    static List<String> valuesOf(String key, int n) throws InterruptedException {
        // Rebuilt on every round from the full event list, which is why it is cleared each time
        // instead of appended to.
        List<String> values = new ArrayList<>();
        // Polls at most 100 times with 50 ms sleeps, about five seconds. It returns whatever
        // matched by then, even fewer than n, so the caller's assertion shows the shortfall.
        for (int i = 0; i < 100; i++) {
            // Runs queued main-looper work first, so reports posted to the main thread are
            // delivered before the events are read.
            shadowOf(Looper.getMainLooper()).idle();
            values.clear();
            for (String[] e : TokenProvider.getEvents()) {
                // Each event array holds the key at index 1 and the recorded value at index 2.
                if (key.equals(e[1])) values.add(e[2]);
            }
            if (values.size() >= n) break;
            Thread.sleep(50);
        }
        return values;
    }

    @Test
    public void reportServiceEventsReachStatistics() throws Exception {
        // Each call uses its own key so the four values can be checked separately. A plain event
        // records eventValue 1, and reportActive records the page name as eventValue.
        ReportService.reportEvent("t_plain");
        ReportService.reportEvent("t_value", "v1");
        ReportService.reportEvent("t_json", new JSONObject().put("n", 3));
        ReportService.reportActive("t_act", "Home");
        assertEquals("[{\"eventValue\":\"1\"}]", valuesOf("t_plain", 1).toString());
        assertEquals("[{\"eventValue\":\"v1\"}]", valuesOf("t_value", 1).toString());
        assertEquals("[{\"n\":3}]", valuesOf("t_json", 1).toString());
        assertEquals("[{\"eventValue\":\"Home\"}]", valuesOf("t_act", 1).toString());
    }

    @Test
    public void dailyEventIsSentOncePerDay() throws Exception {
        StatisticsManager.getInstance().onDailyEvent("t_daily");
        // The first call on a fresh key sends one daily event.
        assertEquals(1, valuesOf("t_daily", 1).size());
        StatisticsManager.getInstance().onDailyEvent("t_daily");
        // The pause gives a wrongly sent second event time to arrive before the count is read
        // again.
        Thread.sleep(500);
        assertEquals(1, valuesOf("t_daily", 1).size());
        // a day later it is due again
        StatisticsUtils.setEventLastTime(app, "t_daily", System.currentTimeMillis() - StatisticsUtils.DAILY_DURATION - 1000);
        // The last-sent time was moved back one day plus a second, so this third call is due and
        // the key ends with exactly two daily values.
        StatisticsManager.getInstance().onDailyEvent("t_daily");
        assertEquals("[{\"eventValue\":\"daily\"}, {\"eventValue\":\"daily\"}]", valuesOf("t_daily", 2).toString());
    }

    @Test
    public void installTokenIsKept() {
        // The token SignatureChecker produces must be the one TokenProvider hands out and the one
        // stored under uuid_token in the global_config preferences.
        String token = SignatureChecker.getToken(app);
        assertEquals(token, TokenProvider.getToken(app));
        // a restart reads the stored token back
        assertEquals(token, app.getSharedPreferences("global_config", Context.MODE_PRIVATE).getString("uuid_token", null));
    }

    @Test
    public void queuedWorkRuns() throws Exception {
        // Three tasks each count down once; the await fails if any of them has not run within five
        // seconds.
        CountDownLatch latch = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            TaskRunner.execute(latch::countDown);
        }
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }
}
