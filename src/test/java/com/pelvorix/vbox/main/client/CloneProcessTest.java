package com.pelvorix.vbox.main.client;

import static com.pelvorix.vbox.main.client.assistant.AssistantJobsTest.background;
import static com.pelvorix.vbox.main.client.assistant.AssistantJobsTest.find;
import static com.pelvorix.vbox.main.client.assistant.AssistantJobsTest.hostedId;
import static com.pelvorix.vbox.main.client.assistant.AssistantJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellevo.ui.inf.LibActivityManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.pelvorix.vbox.engine.EngineJobsTest;
import com.pelvorix.vbox.helper.utils.ThemeUtils;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.client.assistant.AssistantJobsTest.Conversation;
import com.pelvorix.vbox.main.client.assistant.AssistantJobsTest.Main;
import com.pelvorix.vbox.main.client.assistant.floatmenu.FloatMenuView;
import com.pelvorix.vbox.main.client.assistant.framesurfaceview.FrameSurfaceView;
import com.pelvorix.vbox.main.client.assistant.theme.AssistantSettings;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.main.home.SelectColorLaunchActivity;
import com.pelvorix.vbox.main.home.StickerModuleActivity;
import com.pelvorix.vbox.parcel.ESDownloadRequest;
import com.pelvorix.vbox.server.esservice.am.ActivityManagerProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The clones' process as the program starts it: WhatsApp from Robolectric's package manager is
 * cloned and launched from the app's own screens; the test plays the chat app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CloneProcessTest {
    private static final String WA = "com.whatsapp";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the launch options live as long as the clones' process; each test is a new one
        AssistantSettings.themeMode = "";
        AssistantSettings.themeName = "";
        // Each test must install the clone first, because every later step launches or looks up
        // this package.
        assertTrue(LibAppPluginOps.installPackage(EngineJobsTest.outsideApp(app, WA, 1, 0), 0x80).isSuccess);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The loading screen starts the clone through the engine; the chat app opens Main, then a chat. */
    private Conversation launchClone(Activity from) throws InterruptedException {
        // The screen passed in has just started LoadingActivity; the intent is taken from its
        // queue and the activity is built from it.
        Robolectric.buildActivity(LoadingActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        Intent started = null;
        // Started intents are drained until one targets the WhatsApp package, and others are
        // thrown away. The wait is bounded by 10000 ms of SystemClock.uptimeMillis.
        for (long end = SystemClock.uptimeMillis() + 10000; started == null && SystemClock.uptimeMillis() < end; ) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            } else if (next.getComponent() != null && WA.equals(next.getComponent().getPackageName())) {
                started = next;
            }
        }
        assertNotNull(started);
        // Main receives the engine's intent as extras; Conversation is made visible so its window
        // and decor exist for view lookups.
        Robolectric.buildActivity(Main.class, new Intent(app, Main.class).putExtras(started)).setup();
        Conversation chat = Robolectric.buildActivity(Conversation.class).setup().visible().get();
        idle();
        return chat;
    }

    private Conversation launchWithStickers() throws InterruptedException {
        StickerModuleActivity screen = Robolectric.buildActivity(StickerModuleActivity.class,
                new Intent(app, StickerModuleActivity.class).putExtra("package", WA)).setup().get();
        // Every fragment on the sticker screen is assumed to be a DialogFragment with an
        // agree_grant button; each is accepted before the open button is clicked.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            ((DialogFragment) f).getView().findViewById(R.id.agree_grant).performClick();
        }
        screen.findViewById(R.id.sticker_open).performClick();
        return launchClone(screen);
    }

    /** The phone's download provider: hands out ids from 7. */
    public static class PhoneDownloads extends ContentProvider {
        long next = 7;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.parse("content://downloads/my_downloads/" + next++);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cloneDownloadIsRecordedAndItsCompletionGoesToTheClone() throws Exception {
        // The fake provider is registered under the "downloads" authority, which the engine
        // resolves for the clone below.
        Robolectric.setupContentProvider(PhoneDownloads.class, "downloads");
        ComponentName receiver = new ComponentName(WA, WA + ".DownloadReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        // The clone's receiver is registered for download completion, so the engine has a target
        // to forward the completion to.
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        LibActivityManager.startActivity(LibAppPluginOps.getLaunchIntent(WA, 0), 0);

        // the clone's download goes to the provider the engine hands it
        ProviderInfo info = new ProviderInfo();
        info.authority = "downloads";
        // The provider client is obtained through the engine's ActivityManagerProxy, as the clone
        // would get it, and then used as a raw IContentProvider.
        Object downloads = ActivityManagerProxy.get().acquireProviderClient(0, info).queryLocalInterface("android.content.IContentProvider");
        ContentValues values = new ContentValues();
        values.put("notificationpackage", WA);
        values.put("notificationclass", receiver.getClassName());
        // insert is found by reflection, choosing the overload with 4 parameters, and called with
        // the application's attribution source.
        for (Method m : Class.forName("android.content.IContentProvider").getMethods()) {
            if (m.getName().equals("insert") && m.getParameterCount() == 4) {
                m.invoke(downloads, app.getAttributionSource(), Uri.parse("content://downloads/my_downloads"), values, null);
            }
        }
        List<ESDownloadRequest> recorded = new ArrayList<>();
        // Downloads for user 0 are read back into the list; exactly one must be recorded, for
        // WhatsApp.
        com.pelvorix.vbox.server.esservice.download.DownloadManager.getInstance().fetchDownloads(0, 0, recorded);
        assertEquals(1, recorded.size());
        assertEquals(WA, recorded.get(0).packageName);

        // The completion uses id 7, the first id PhoneDownloads hands out, so it matches the
        // recorded download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must be the forwarded one, aimed at the clone's receiver and
        // carrying the download's URI.
        Intent completed = sent.get(sent.size() - 1);
        assertEquals(receiver, completed.getComponent());
        assertEquals("content://downloads/my_downloads/7", completed.getDataString());
    }

    @Test
    public void colourThemeLaunchThemesTheClonesScreens() throws Exception {
        SelectColorLaunchActivity screen = Robolectric.buildActivity(SelectColorLaunchActivity.class,
                new Intent(app, SelectColorLaunchActivity.class).putExtra("package", WA)).setup().get();
        RecyclerView themes = screen.findViewById(R.id.recyclerview);
        // The list is laid out so the theme at position 0 has a view holder to click.
        themes.measure(0, 0);
        themes.layout(0, 0, 480, 1600);
        // "dark", the first theme, is open to everyone
        themes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Conversation chat = launchClone(screen);

        // The dark theme shows on both the hosted toolbar and the window's status bar.
        assertEquals(ThemeUtils.DARK_CARD, background(chat.findViewById(hostedId("toolbar"))));
        assertEquals(ThemeUtils.DARK_CARD, chat.getWindow().getStatusBarColor());
    }

    @Test
    public void stickerLaunchRainsTheTypedEmojiAndShowsTheFloatMenuUnthemed() throws Exception {
        Conversation chat = launchWithStickers();
        View decor = chat.getWindow().getDecorView();
        // A sticker launch leaves the toolbar's own colour 0xFF00FF00 untouched, yet adds one
        // float menu to the window.
        assertEquals(0xFF00FF00, background(chat.findViewById(hostedId("toolbar"))));
        assertEquals(1, find(decor, FloatMenuView.class).size());

        ((EditText) chat.findViewById(hostedId("entry"))).setText("I \u2764 you");
        // Sending text that contains the emoji makes it rain; each drop is a TextView under
        // action_bar_root.
        tap(chat.findViewById(hostedId("send")));
        int drops = 0;
        for (TextView v : find(chat.findViewById(hostedId("action_bar_root")), TextView.class)) {
            drops += "\u2764".contentEquals(v.getText()) ? 1 : 0;
        }
        // The emoji must fall 25 times.
        assertEquals(25, drops);
    }

    @Test
    public void incomingEffectMessagePlaysInAStickerLaunch() throws Exception {
        Conversation chat = launchWithStickers();
        View decor = chat.getWindow().getDecorView();

        // An incoming message with this link plays an effect, which adds one FrameSurfaceView to
        // the window.
        chat.receive("Look https://links.example/b1001");
        idle();
        assertEquals(1, find(decor, FrameSurfaceView.class).size());
        // the frames run on their own thread until the surface leaves the screen
        for (long end = SystemClock.uptimeMillis() + 5000; !find(decor, FrameSurfaceView.class).isEmpty()
                && SystemClock.uptimeMillis() < end; idle()) {
            Thread.sleep(50);
        }
    }
}
