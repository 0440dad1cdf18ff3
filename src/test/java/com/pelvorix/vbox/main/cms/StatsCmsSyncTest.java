/*
 * Checks that the CMS callback manager fetches remote payloads and stores them in VipManager,
 * NotifyAbtestManager, PackageTables and the "data_callback" preferences. Payloads are JSON files
 * named by key plus ".json" in a temporary folder, which setUp hands to TokenProvider through a
 * system property. The manager finishes off the main thread, so the tests poll with waitFor, which
 * idles the main looper between checks. setUp also rebinds the static preference stores of
 * VipManager and NotifyAbtestManager by reflection, so they read this test's Application rather
 * than one from an earlier test.
 */
package com.pelvorix.vbox.main.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pelvorix.vbox.main.packagecache.DatabaseHelper;
import com.pelvorix.vbox.main.packagecache.PackageTables;
import com.pelvorix.vbox.main.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import dgb.token.TokenProvider;

@RunWith(RobolectricTestRunner.class)
public class StatsCmsSyncTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // TokenProvider looks for payload files in this folder. tearDown clears the property, so
        // later tests are not pointed at a deleted folder.
        System.setProperty(TokenProvider.STORE_DIR_PROPERTY, store.getRoot().getPath());
        CmsConfig.setEnvironment("prod");
        // these readers bind their stores once per process: bind them to this test's Application
        setStatic(VipManager.class, "prefs", new PreferenceStore(app, "vpn_magic_private"));
        setStatic(NotifyAbtestManager.class, "prefs3", new PreferenceStore(app, "file_notify_private"));
    }

    @After
    public void tearDown() {
        System.clearProperty(TokenProvider.STORE_DIR_PROPERTY);
    }

    /**
     * Writes a private static field by name. getDeclaredField throws if the field is missing,
     * which fails setUp.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Stores one payload as UTF-8 in the file named key + ".json", where the fetch will find it.
     */
    private void put(String key, String json) throws Exception {
        Files.write(new File(store.getRoot(), key + ".json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * Makes up to 100 rounds of idling plus a 50 ms sleep, about 5 s in all, then asserts. The
     * condition is checked once more after the loop, so a success on the last round still passes.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Builds one price group. For example, price("p_a") gives
     * {"free_day":3,"productId_1":"p_a","discount_1":"5"}.
     */
    private static String price(String id) {
        return "{\"free_day\":3,\"productId_1\":\"" + id + "\",\"discount_1\":\"5\"}";
    }

    @Test
    public void startupFetchLandsInPrefsAndDatabase() throws Exception {
        // Groups t_a to t_d are read back as price configs A to D, with D as the default config.
        put(CmsConfig.appKeyO, "{\"datas\":{\"t_a\":" + price("p_a") + ",\"t_b\":" + price("p_b")
                + ",\"t_c\":" + price("p_c") + ",\"t_d\":" + price("p_d") + "}}");
        put(CmsConfig.appKeyR, "{\"datas\":{\"pri_rec_list\":[\"rec.one\"],\"pri_choose_list\":[\"choose.one\"]}}");
        // These rule names come back as test group "B" from VipManager and "C" from
        // NotifyAbtestManager.
        put(CmsConfig.appKeyP, "{\"rule-name\":\"b\"}");
        put(CmsConfig.appKeyU, "{\"rule-name\":\"c\"}");
        put(CmsConfig.facebookLoginKey, "{\"enable\":true,\"datas\":{\"version\":2,\"facebook_login_list\":[\"com.fb.app\"]}}");

        CmsDataCallbackManager.getInstance().init(app);
        // the four groups are written one after another, D last
        waitFor(() -> "p_a".equals(VipManager.getPriceConfig("A").productId1) && "p_d".equals(VipManager.getDefaultPriceConfig().productId1)
                && VipManager.getPrivateBoxRecList().contains("rec.one") && "C".equals(NotifyAbtestManager.getNotifyTestGroup()));

        assertEquals("p_b", VipManager.getPriceConfig("B").productId1);
        assertEquals(3, VipManager.getDefaultPriceConfig().freeDay);
        assertEquals(Arrays.asList("rec.one"), VipManager.getPrivateBoxRecList());
        assertEquals(Arrays.asList("choose.one"), VipManager.getPrivateBoxChooseList());
        assertEquals("B", VipManager.getTestGroup());
        // The login list lands in the database apart from the preference groups, so it is waited
        // for on its own.
        waitFor(() -> !PackageTables.getFbLoginPackages(app, PackageTables.FACEBOOK_TYPE).isEmpty());
        assertEquals(Arrays.asList("com.fb.app"), PackageTables.getFbLoginPackages(app, PackageTables.FACEBOOK_TYPE));
        // A fetch that succeeds records its key in the "data_callback" preferences.
        assertTrue(app.getSharedPreferences("data_callback", Context.MODE_PRIVATE).contains(CmsConfig.appKeyO));

        // an absent key fails, stores nothing and leaves the defaults
        VipManager.loadDefaults();
        assertFalse(app.getSharedPreferences("data_callback", Context.MODE_PRIVATE).contains(CmsConfig.appKeyS));
        // bind_free_flow falls back to 200, while the fetched recommendation list survives
        // loadDefaults.
        assertEquals(200, VipManager.getBindFreeFlow());
        assertEquals(Arrays.asList("rec.one"), VipManager.getPrivateBoxRecList());
    }

    @Test
    public void loginListsAreSavedAfterAnUpgradeFromDatabaseVersionTwo() {
        // a database left by version 2, whose upgrade drops the login tables
        SQLiteDatabase old = app.openOrCreateDatabase(DatabaseHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Only rec_app_pkg exists, at version 2, so opening the database through PackageTables has
        // to run DatabaseHelper's upgrade before the saves.
        old.execSQL("CREATE TABLE rec_app_pkg (_id INTEGER PRIMARY KEY, packageName TEXT, packageType TEXT, version INTEGER)");
        old.setVersion(2);
        old.close();

        PackageTables.saveFbLoginPackages(app, Arrays.asList("com.fb.app"), 3);
        PackageTables.saveGpLoginPackages(app, Arrays.asList("com.gp.app"), 3);

        assertEquals(Arrays.asList("com.fb.app"), PackageTables.getFbLoginPackages(app, PackageTables.FACEBOOK_TYPE));
        assertEquals(Arrays.asList("com.gp.app"), PackageTables.getGpLoginPackages(app, PackageTables.GP_TYPE));
    }

    @Test
    public void malformedPayloadsAreLeftOut() throws Exception {
        // A price payload with group t_a alone, a truncated recommendation payload and a valid
        // appKeyS payload. The appKeyS value of 500 shows when the fetches have run.
        put(CmsConfig.appKeyO, "{\"datas\":{\"t_a\":" + price("p_a") + "}}");
        put(CmsConfig.appKeyR, "{\"datas\":{\"pri_rec_list\":[\"rec.one\"");
        put(CmsConfig.appKeyS, "{\"datas\":{\"bind_free_flow\":500}}");

        CmsDataCallbackManager.getInstance().init(app);
        waitFor(() -> VipManager.getBindFreeFlow() == 500);
        VipManager.loadDefaults();

        // Both bad payloads are left out, so price A and the recommendation list keep their
        // defaults.
        assertEquals("a_1_month", VipManager.getPriceConfig("A").productId1);
        assertTrue(VipManager.getPrivateBoxRecList().contains("org.mozilla.firefox"));
    }

    @Test
    public void groupComesFromTokenWhenCmsGivesNone() {
        // Each token maps to the group shown beside it, for both managers; "xxK-token" and
        // "xxk-token" differ only in case but give different groups.
        String[][] cases = {{"xxK-token", "A"}, {"xxk-token", "B"}, {"xxz-token", "C"}};
        for (String[] c : cases) {
            // commit() writes at once, so the group read on the next line sees this token.
            app.getSharedPreferences("global_config", Context.MODE_PRIVATE).edit().putString("uuid_token", c[0]).commit();
            assertEquals(c[1], VipManager.getTestGroup());
            assertEquals(c[1], NotifyAbtestManager.getNotifyTestGroup());
        }
    }
}
