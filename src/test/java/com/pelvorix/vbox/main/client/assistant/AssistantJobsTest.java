/*
 * Drives the assistant inside a hosted chat app's process under Robolectric. launch() starts the
 * hosted Main screen with extras from the host app, which set the assistant's shared settings, and
 * openChat() then builds a Conversation screen for the assistant to restyle or decorate. Both
 * screens report the hosted package and resolve its id names through hostedId, so the assistant's
 * lookups by name land on views the test built itself. AssistantSettings statics persist across
 * tests in one process, so setUp resets them. Each test then inspects the view tree with find for
 * colours, effect surfaces, the float menu, sticker drops or the share broadcast.
 */
package com.pelvorix.vbox.main.client.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.BundleHelper;
import com.pelvorix.vbox.helper.utils.ThemeUtils;
import com.pelvorix.vbox.main.client.assistant.floatmenu.FloatMenuView;
import com.pelvorix.vbox.main.client.assistant.framesurfaceview.FrameSurfaceView;
import com.pelvorix.vbox.main.client.assistant.theme.AssistantSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The assistant in the cloned chat app's process. The test plays the hosted app: its screens
 * ("Main", "Conversation") report the chat app's package and resolve the chat app's view names to
 * ids, as the hosted app's own resources would.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobsTest {
    /**
     * Returned as the package name of every hosted screen; getIdentifier only redirects id lookups
     * whose defPackage equals this value.
     */
    private static final String HOSTED = "com.whatsapp";
    /**
     * Static, so an id name maps to the same id in every activity and test of the run, and the
     * layout and the assistant's name lookups always agree.
     */
    private static final Map<String, Integer> HOSTED_IDS = new HashMap<>();

    /**
     * Gives each name an id on first request and the same id afterwards. For example, the first
     * call with "toolbar" generates and stores an id, and a later getIdentifier("toolbar", "id",
     * HOSTED) returns that same id.
     */
    public static int hostedId(String name) {
        Integer id = HOSTED_IDS.get(name);
        if (id == null) {
            id = View.generateViewId();
            HOSTED_IDS.put(name, id);
        }
        return id;
    }

    /**
     * Base class for screens that pose as the hosted app. It overrides the package name and wraps
     * the resources so hosted id names resolve.
     */
    public static class HostedActivity extends Activity {
        private Resources hostedResources;

        @Override
        public String getPackageName() {
            return HOSTED;
        }

        @Override
        public Resources getResources() {
            // The wrapper is built once per activity and cached. It shares the base assets,
            // display metrics and configuration, so only identifier lookups behave differently.
            if (hostedResources == null) {
                Resources base = super.getResources();
                hostedResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String defType, String defPackage) {
                        // Only "id" lookups in the hosted package are redirected; any other type
                        // or package falls through to the real resources.
                        if (HOSTED.equals(defPackage) && "id".equals(defType)) {
                            return hostedId(name);
                        }
                        return super.getIdentifier(name, defType, defPackage);
                    }
                };
            }
            return hostedResources;
        }
    }

    /**
     * An empty launch screen. launch() builds it with the launch extras so the assistant sees the
     * host's bundle when the hosted app starts.
     */
    public static class Main extends HostedActivity {
    }

    /** A chat: toolbar, a message list with incoming rows, the entry and the send button. */
    public static class Conversation extends HostedActivity {
        /**
         * Backs the adapter. Each entry has a key part and a "text=" part, and only the text after
         * "text=" is shown.
         */
        final List<String> messages = new ArrayList<>();
        ArrayAdapter<String> adapter;
        /**
         * Stays null until onActivityResult receives request 25 with RESULT_OK; tests read it to
         * see whether a send went through.
         */
        Intent sentResult;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setId(hostedId("action_bar_root"));
            FrameLayout toolbar = new FrameLayout(this);
            toolbar.setId(hostedId("toolbar"));
            // withoutAThemeTheChatKeepsItsLook expects this exact colour back, which proves that
            // no theme touched the toolbar.
            toolbar.setBackground(new ColorDrawable(0xFF00FF00));
            TextView title = new TextView(this);
            title.setText("Chat");
            toolbar.addView(title);
            root.addView(toolbar);
            FrameLayout conversationLayout = new FrameLayout(this);
            conversationLayout.setId(hostedId("conversation_layout"));
            ListView list = new ListView(this);
            // The chat opens with one incoming row, so a message exists before any receive() call.
            messages.add("key{from_me=false} text=hello");
            adapter = new ArrayAdapter<String>(this, 0, messages) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LinearLayout row = new LinearLayout(Conversation.this);
                    TextView caption = new TextView(Conversation.this);
                    caption.setId(hostedId("caption"));
                    // The greedy pattern drops everything up to the last "text=", so
                    // "key{from_me=false} text=hello" shows "hello". Every row's caption gets the
                    // same "caption" id.
                    caption.setText(getItem(position).replaceAll(".*text=", ""));
                    row.addView(caption);
                    return row;
                }
            };
            list.setAdapter(adapter);
            conversationLayout.addView(list, new FrameLayout.LayoutParams(-1, -1));
            // A height of 0 with weight 1 lets the list fill the space between the toolbar and the
            // entry.
            root.addView(conversationLayout, new LinearLayout.LayoutParams(-1, 0, 1));
            EditText entry = new EditText(this);
            entry.setId(hostedId("entry"));
            root.addView(entry);
            View send = new View(this);
            send.setId(hostedId("send"));
            // A fixed 40x40 size gives the send view bounds, so tap()'s touch at (1,1) falls
            // inside it.
            root.addView(send, new LinearLayout.LayoutParams(40, 40));
            setContentView(root);
        }

        /** A message arrives; the list lays it out and the user's scroll comes to rest at the bottom. */
        public void receive(String caption) throws Exception {
            // Appends in the same format as the first row. The adapter is then notified and the
            // looper idled, so the new row is laid out before the scroll listener hears of it.
            messages.add("key{from_me=false} text=" + caption);
            adapter.notifyDataSetChanged();
            idle();
            // The ListView is the only child of conversation_layout, as onCreate adds it.
            ListView list = (ListView) ((ViewGroup) findViewById(hostedId("conversation_layout"))).getChildAt(0);
            // AbsListView keeps its scroll listener in a private field, read here by reflection.
            // If a listener is set, it gets SCROLL_STATE_IDLE as though a user's scroll had
            // stopped; with no listener, nothing is reported.
            java.lang.reflect.Field field = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            ListView.OnScrollListener listener = (ListView.OnScrollListener) field.get(list);
            if (listener != null) {
                listener.onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        }

        // The chat app's picker result: request 25 sends the picked file with its caption.
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 25 && resultCode == RESULT_OK) {
                sentResult = data;
            }
        }
    }

    private Application app;

    @Before
    public void setUp() {
        // A fresh clone process: nothing chosen yet.
        AssistantSettings.themeMode = "";
        AssistantSettings.themeName = "";
        AssistantSettings.floatViewGranted = false;
        AssistantSettings.settingBackground = false;
        AssistantSettings.openMode = "";
        AssistantSettings.shareActive = false;
        AssistantSettings.sharePending = false;
        app = RuntimeEnvironment.getApplication();
    }

    /** The chat app starts at Main with the extras the host app put into the launch intent. */
    private void launch(Bundle extras) {
        // A null bundle gives a bare intent, which is the no-theme case.
        Intent intent = new Intent(app, Main.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Robolectric.buildActivity(Main.class, intent).setup();
    }

    private Conversation openChat() {
        // visible() attaches the window, so the decor view holds the content and any overlays the
        // assistant adds. The idle then runs the work that was posted.
        ActivityController<Conversation> controller = Robolectric.buildActivity(Conversation.class).setup().visible();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs the main looper tasks that are already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns the float view on for the given dark type, and adds the grant only when consent is
     * true. The bundle without the grant is the one withoutConsentNoEffectPlays launches with.
     */
    private static Bundle effectsOn(int darkType, boolean consent) {
        Bundle extras = BundleHelper.createLaunchBundle(darkType);
        extras.putString(BundleHelper.KEY_FLOAT_VIEW, "floatview");
        if (consent) {
            extras.putString(BundleHelper.KEY_FLOAT_VIEW_GRANT, "floatviewgrant");
        }
        return extras;
    }

    /**
     * Filters the flat list from ThemeUtils.getAllChildViews by class. isInstance lets subclasses
     * match too, and the result is an empty list when nothing matches.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View v : ThemeUtils.getAllChildViews(root)) {
            if (type.isInstance(v)) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    public static int background(View view) {
        // Casts the background to ColorDrawable, so a view with any other background, or none,
        // fails the test with an exception.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void nightThemeChosenAtLaunchRestylesTheChat() {
        // A launch bundle of type 1, the night theme this test checks against the toolbar, its
        // title and the status bar.
        launch(BundleHelper.createLaunchBundle(1));
        Conversation chat = openChat();

        View toolbar = chat.findViewById(hostedId("toolbar"));
        assertEquals(ThemeUtils.DARK_CARD, background(toolbar));
        assertEquals(ThemeUtils.WHITE, ((TextView) ((ViewGroup) toolbar).getChildAt(0)).getCurrentTextColor());
        // The status bar takes the same card colour as the toolbar.
        assertEquals(ThemeUtils.DARK_CARD, chat.getWindow().getStatusBarColor());
    }

    @Test
    public void colourThemeUsesThePaletteNamedAtLaunch() {
        // Type 3 with a palette name; the toolbar must take that palette's colour.
        launch(BundleHelper.createBundle(3, "CYAN"));
        Conversation chat = openChat();

        assertEquals(0xFF31A4B0, background(chat.findViewById(hostedId("toolbar"))));
    }

    @Test
    public void withoutAThemeTheChatKeepsItsLook() {
        launch(null);
        Conversation chat = openChat();

        assertEquals(0xFF00FF00, background(chat.findViewById(hostedId("toolbar"))));
        // With no launch extras, no float menu is added either.
        assertTrue(find(chat.getWindow().getDecorView(), FloatMenuView.class).isEmpty());
    }

    @Test
    public void incomingEffectMessagePlaysItsEffect() throws Exception {
        launch(effectsOn(1, true));
        Conversation chat = openChat();
        ViewGroup decor = (ViewGroup) chat.getWindow().getDecorView();

        // receive() runs the message through the list's scroll listener. After idling, exactly one
        // effect surface must sit in the decor view.
        chat.receive("Look https://links.example/b1001");
        idle();
        List<FrameSurfaceView> surfaces = find(decor, FrameSurfaceView.class);
        assertEquals(1, surfaces.size());

        // The frames run on their own thread; when they end the surface leaves the screen.
        long end = SystemClock.uptimeMillis() + 5000;
        // The frames play on another thread, so the loop sleeps in real time, up to 5 s in 50 ms
        // steps. Idling after each step lets a removal posted to the main looper run.
        while (!find(decor, FrameSurfaceView.class).isEmpty() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(find(decor, FrameSurfaceView.class).isEmpty());
    }

    @Test
    public void withoutConsentNoEffectPlays() throws Exception {
        // The same dark type as the playing test, but without the grant, so neither a surface nor
        // a menu may appear.
        launch(effectsOn(1, false));
        Conversation chat = openChat();

        chat.receive("Look https://links.example/b1001");
        idle();
        assertTrue(find(chat.getWindow().getDecorView(), FrameSurfaceView.class).isEmpty());
        assertTrue(find(chat.getWindow().getDecorView(), FloatMenuView.class).isEmpty());
    }

    @Test
    public void floatMenuSendsTheEffectWithItsLinkCaption() {
        // Both storage permissions are granted before launch because the first pick writes the GIF
        // to storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(effectsOn(2, true));
        Conversation chat = openChat();
        View decor = chat.getWindow().getDecorView();
        List<FloatMenuView> menus = find(decor, FloatMenuView.class);
        // Type 2 with consent must put exactly one float menu on the screen.
        assertEquals(1, menus.size());

        // The first pick copies the effect's GIF to storage, the second sends it.
        pickHeart(menus.get(0));
        assertNull(chat.sentResult);
        pickHeart(find(decor, FloatMenuView.class).get(0));

        assertNotNull(chat.sentResult);
        String caption = chat.sentResult.getStringExtra("caption");
        // The caption must be some text, a space, then a link whose path is a, b or c followed by
        // 1001. The caption is passed as the failure message so a mismatch shows it.
        assertTrue(caption, caption.matches(".+ https://links\\.example/[abc]1001"));
        // The file sent must be the effect's GIF under its storage folder.
        assertTrue(chat.sentResult.getStringExtra("file_path").endsWith("/wamp4/heartburs.gif"));
    }

    /**
     * Finds the "Effects" ball and the "Heart" item by content description, opens the menu with a
     * touch tap, checks that the heart's parent is now visible, clicks the heart and idles. A view
     * without a description is compared as an empty string. If either view is missing, it stays
     * null and the test fails.
     */
    private void pickHeart(FloatMenuView menu) {
        View ball = null;
        View heart = null;
        for (View v : ThemeUtils.getAllChildViews(menu)) {
            CharSequence description = v.getContentDescription();
            if ("Effects".contentEquals(description == null ? "" : description)) {
                ball = v;
            } else if ("Heart".contentEquals(description == null ? "" : description)) {
                heart = v;
            }
        }
        // The ball gets a raw down/up touch pair rather than a click, so its touch handling sees
        // the tap.
        tap(ball);
        assertEquals(View.VISIBLE, ((View) heart.getParent()).getVisibility());
        heart.performClick();
        idle();
    }

    /**
     * Sends a down and an up at the same time and at (1,1), with no movement, so the view reads a
     * tap. Both coordinates must lie inside the view.
     */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void stickerModeRainsTheSentEmoji() {
        Bundle extras = BundleHelper.createLaunchBundle(1);
        // A night launch with sticker mode on.
        extras.putString(BundleHelper.KEY_STICKER, "sticker");
        launch(extras);
        Conversation chat = openChat();

        ((EditText) chat.findViewById(hostedId("entry"))).setText("I \u2764 you");
        // Sending text that holds the emoji starts the rain.
        tap(chat.findViewById(hostedId("send")));

        int drops = 0;
        // EditText is a TextView too, so the entry is also visited. Its full text "I ❤ you" does
        // not equal the lone emoji, so only the falling drops are counted, and exactly 25 are
        // expected.
        for (TextView v : find(chat.findViewById(hostedId("action_bar_root")), TextView.class)) {
            if ("\u2764".contentEquals(v.getText())) {
                drops++;
            }
        }
        assertEquals(25, drops);
    }

    @Test
    public void shareTextIsPrefilledAndItsSendingReported() {
        Bundle extras = BundleHelper.createLaunchBundle(1);
        // The share flag plus the text that should be waiting in the entry when the chat opens.
        extras.putString(BundleHelper.KEY_SHARE_DATA, "1");
        extras.putString(BundleHelper.KEY_SHARE_CONTENT, "Try this app");
        launch(extras);
        Conversation chat = openChat();

        EditText entry = chat.findViewById(hostedId("entry"));
        assertEquals("Try this app", entry.getText().toString());
        tap(chat.findViewById(hostedId("send")));

        // Robolectric records every broadcast the app sends; the latest one must report the share.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertFalse(broadcasts.isEmpty());
        // The action string must match exactly as sent, spelling included.
        assertEquals("ACTION_ASSISTANT_AUTO_SHARE_SUCESS", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
