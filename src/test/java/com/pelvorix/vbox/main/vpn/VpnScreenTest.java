/*
 * Robolectric tests of VpnMainActivity against VpnTestServer, a local server whose traffic
 * allowance each test picks. start brings up the server, fixes the stored location and guide
 * flags, initialises the VPN SDK and restarts VpnService. It then waits until that controller is
 * registered on EventBus. open then builds the screen and waits for four list items. The tunnel is
 * checked through the intents the app starts: the consent activity is answered with RESULT_OK, and
 * the SDK's VpnService is built by hand from the start intent it was sent. Waits go through
 * waitFor because the server list and connections arrive from other threads.
 */
package com.pelvorix.vbox.main.vpn;

import static com.pelvorix.vbox.main.vpn.VpnTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavik.auro.vsdk.AuroVSDK;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.PreferenceStore;

import localserver.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/** The VPN screen from its start: the server list, connect and disconnect, and the traffic gate. */
@RunWith(RobolectricTestRunner.class)
public class VpnScreenTest {
    LocalServer server;
    Application app;
    VpnMainActivity activity;

    /** As the app starts it: the SDK initialised, the controller restarted, the user near Japan. */
    private void open(long freeBytes) throws Exception {
        start(freeBytes);
        activity = Robolectric.buildActivity(VpnMainActivity.class).setup().get();
        // Four adapter items, positions 0 to 3. The tests check and click positions 1 to 3.
        waitFor(() -> list().getAdapter().getCount() == 4);
    }

    /** The servers up and the SDK initialised; the controller restarts on the VPN API at vpnUrl. */
    private void start(long freeBytes, String... vpnUrl) throws Exception {
        server = VpnTestServer.start(freeBytes);
        app = RuntimeEnvironment.getApplication();
        // The stored latitude and longitude decide which server counts as nearest.
        // serversComeFromTheServerNearestFirst checks the order that results.
        new PreferenceStore(app, "vpn_magic_private").putValue("KEY_LOCAL_COUNTRY_NET_LAT", "35.0");
        new PreferenceStore(app, "vpn_magic_private").putValue("KEY_LOCAL_COUNTRY_NET_LON", "136.0");
        app.getSharedPreferences("GUIDE_NOTIFY", 0).edit().putInt("country_size", 1).commit();
        PreferenceHelper.getInstance().putBoolean("vpn_setting_connect_guide_show", true);
        AuroVSDK.init(app, VpnUserIdUtil.getUserId(app), "com");
        // The optional URL reaches the controller through a system property set before restart.
        if (vpnUrl.length > 0) {
            System.setProperty("vbox.vpn.url", vpnUrl[0]);
        }
        VpnService.getInstance().restart();
        // Waits for the controller to register, so events posted later reach it.
        waitFor(() -> EventBus.getDefault().isRegistered(VpnService.getInstance()));
    }

    private ListView list() {
        return activity.findViewById(R.id.lv_setting);
    }

    private String row(int position) {
        // Builds a fresh row view from the adapter instead of reading laid-out children, so it
        // works whether or not the list has been laid out.
        View view = list().getAdapter().getView(position, null, list());
        return ((TextView) view.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The SDK's VPN service, if the app has started it. */
    private Intent vpnServiceStarted() {
        // Drains started services in order and drops the others until the start of the SDK's own
        // VpnService.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(com.caltavik.auro.vsdk.bg.VpnService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The user allows the VPN in the system's consent screen that the click opened. */
    private void allowVpn() {
        // Fails if the click did not start an activity for result, which here is the consent
        // screen.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(consent);
        // Delivering RESULT_OK to the activity stands for the user allowing the VPN.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
    }

    private ServiceController<com.caltavik.auro.vsdk.bg.VpnService> tunnelStarted() throws Exception {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand back the intent it found.
        waitFor(() -> (started[0] = vpnServiceStarted()) != null);
        // The service is created and given a start command with flags 0 and start id 1, as the
        // system would do for that intent.
        return Robolectric.buildService(com.caltavik.auro.vsdk.bg.VpnService.class, started[0]).create().startCommand(0, 1);
    }

    private Button connectButton() {
        return activity.findViewById(R.id.open_connect);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serversComeFromTheServerNearestFirst() throws Exception {
        open(104857600L);
        assertEquals(activity.getString(R.string.vpn_link_recommend), row(1));
        // Row 1 is the recommended entry, and its server is the one nearest the stored location.
        assertEquals("tokyo", ((ProxyEntry) list().getAdapter().getItem(1)).getProxy().city);
        assertEquals(activity.getString(R.string.country_jp) + "1", row(2));
        assertEquals(activity.getString(R.string.country_us), row(3));
    }

    @Test
    public void connectShowsTheNotificationAndDisconnectStops() throws Exception {
        open(104857600L);
        // Waits until the allowance the server reports is stored as VPN_REMAIN_LONG, so the
        // traffic gate sees it before the click.
        waitFor(() -> PreferenceHelper.getInstance().getLong("VPN_REMAIN_LONG", 0) == 104857600L);
        connectButton().performClick();
        allowVpn();
        ServiceController<com.caltavik.auro.vsdk.bg.VpnService> service = tunnelStarted();
        waitFor(() -> connectButton().getText().toString().equals(activity.getString(R.string.vpn_link_disconnect)));
        assertTrue(server.connected("127.0.0.3"));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // A second click on the same button disconnects. The label goes back, the tunnel leaves
        // the foreground, and the server sees the connection end.
        connectButton().performClick();
        waitFor(() -> connectButton().getText().toString().equals(activity.getString(R.string.vpn_vip_click_open)));
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        waitFor(() -> !server.connected("127.0.0.3"));
    }

    @Test
    public void tooLittleTrafficIsRefusedWithTheTrafficDialog() throws Exception {
        open(0L);
        connectButton().performClick();
        // With no allowance the click shows the traffic dialog instead of asking for consent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Idling lets any posted start run. Even so, no tunnel service may have started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(vpnServiceStarted());
        assertFalse(server.connected("127.0.0.3"));
    }

    @Test
    public void aSubscriberPassesTheTrafficGate() throws Exception {
        open(0L);
        // The subscription flag lets the connect through even with no allowance.
        PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", true);
        connectButton().performClick();
        allowVpn();
        waitFor(() -> server.connected("127.0.0.3"));
    }

    @Test
    public void aListClickWithNoTrafficLeftIsRefused() throws Exception {
        open(0L);
        // Clicking row 2 with no allowance shows a dialog and makes no connection to that row's
        // server.
        list().performItemClick(list().getChildAt(2), 2, 2);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(server.connected("127.0.0.4"));
    }

    @Test
    public void aServerPickedFromTheListIsConnectedOnceTheVpnIsAllowed() throws Exception {
        open(104857600L);
        waitFor(() -> PreferenceHelper.getInstance().getLong("VPN_REMAIN_LONG", 0) == 104857600L);
        String first = ((ProxyEntry) list().getAdapter().getItem(1)).getProxy().ip;
        String picked = ((ProxyEntry) list().getAdapter().getItem(2)).getProxy().ip;
        // Picking row 2 connects to that server once consent is given, and not to the row 1
        // server.
        list().performItemClick(list().getChildAt(2), 2, 2);
        allowVpn();
        waitFor(() -> server.connected(picked));
        assertFalse(server.connected(first));
    }

    @Test
    public void aSwitchToAnotherServerReconnectsOnceAndALaterDropStaysDown() throws Exception {
        open(104857600L);
        waitFor(() -> PreferenceHelper.getInstance().getLong("VPN_REMAIN_LONG", 0) == 104857600L);
        // A null prepare result means consent was already given, so the click starts the tunnel
        // with no consent screen.
        ShadowVpnService.setPrepareResult(null);
        connectButton().performClick();
        tunnelStarted();
        waitFor(() -> connectButton().getText().toString().equals(activity.getString(R.string.vpn_link_disconnect)));

        String other = ((ProxyEntry) list().getAdapter().getItem(3)).getProxy().ip;
        // Picking another row while connected starts the tunnel service again, this time for the
        // new server.
        list().performItemClick(list().getChildAt(3), 3, 3);
        ServiceController<com.caltavik.auro.vsdk.bg.VpnService> tunnel = tunnelStarted();
        waitFor(() -> server.connected(other));

        // The tunnel stops on its own. For about 2 s the looper is idled, and no new start should
        // follow, so the button stays on its connect label.
        tunnel.get().stopRunning();
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(vpnServiceStarted());
        assertEquals(activity.getString(R.string.vpn_vip_click_open), connectButton().getText().toString());
    }

    @Test
    public void aListThatCouldNotLoadOffersRetryAndLoadsOnlyOnce() throws Exception {
        // The list cannot load from the first URL, so the screen is expected to show the
        // no-network view with its progress bar gone.
        start(104857600L, "http://127.0.0.1:9");
        String live = server.url("");
        activity = Robolectric.buildActivity(VpnMainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.no_netview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_list_app_progressbar).getVisibility());
        // Even a subscriber who needs no consent screen cannot start the tunnel while there is no
        // server list.
        PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", true);
        ShadowVpnService.setPrepareResult(null);
        connectButton().performClick();
        assertNull(vpnServiceStarted());

        // The live server's address is set before retry, so the retry loads from it.
        System.setProperty("vbox.vpn.url", live);
        activity.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 4);
        // a second VPN screen asks for the list again, and the first one reloads it too
        Robolectric.buildActivity(VpnMainActivity.class).setup();
        // The first screen still holding four items after the second screen's request shows the
        // reload replaced the list rather than adding to it.
        waitFor(() -> activity.findViewById(R.id.fragment_list_app_progressbar).getVisibility() == View.GONE);
        assertEquals(4, list().getAdapter().getCount());
        assertEquals(activity.getString(R.string.country_jp) + "1", row(2));
    }
}
