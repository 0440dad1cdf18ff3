/*
 * Robolectric tests of AuroVSDK against a LocalServer serving the checked-in server list
 * unchanged. setUp initialises the SDK with user1 and com1 and records every state handed to its
 * service callback in a CopyOnWriteArrayList, which tolerates callbacks from threads other than
 * the test's. The tests connect to an address the server should refuse, report the bound service
 * dead, and restart the server on a list whose only country has spaces and an ampersand in its
 * name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Proxy;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The VPN SDK against the replacement VPN API: its refusals. */
@RunWith(RobolectricTestRunner.class)
public class VpnSdkTest {
    LocalServer server;
    Application app;
    AuroVSDK sdk;
    final List<Integer> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("vpn").toFile();
        Files.copy(Paths.get("src/test/resources/vpn/vpn_servers.json"), new File(dir, "vpn_servers.json").toPath());
        server = LocalServer.start(dir);
        app = RuntimeEnvironment.getApplication();
        AuroVSDK.init(app, "user1", "com1");
        sdk = AuroVSDK.getInstance(app);
        sdk.setServiceCallBack(new ServiceCallBack() {
            @Override
            public void stateChanged(int state, String ip, String msg) {
                states.add(state);
            }

            @Override
            public void trafficUpdated(long a, long b, long c, long d) {
            }
        });
    }

    @After
    public void tearDown() {
        ServiceManager.stop();
        server.stop();
    }

    @Test
    public void aServerRefusalFailsTheConnection() throws Exception {
        // The test expects the server to refuse this address: state 6 must arrive and state 2
        // never.
        Proxy unknown = new Proxy();
        unknown.ip = "127.0.0.9";
        unknown.countryCode = "jp";
        sdk.connect(unknown);
        // Polls up to 100 times 50 ms, 5 s, and leaves early once 6 is seen; the loop never idles
        // the main looper, so it only sees states reported without it.
        for (int i = 0; i < 100 && !states.contains(6); i++) {
            Thread.sleep(50);
        }
        assertTrue(states.contains(6));
        assertFalse(states.contains(2));
    }

    @Test
    public void aDeadServiceIsDisconnectedThenReconnected() {
        ProxyConnector connector = sdk.core.api;
        // Binds and then reports the binder dead, as the system would when the service's process
        // dies; idling runs any main-looper work this posted.
        connector.getHostBinder().connect();
        connector.binderDied();
        ShadowLooper.idleMainLooper();
        // Cleared after the reconnect so only the next state counts: a state 4 sent through
        // ServiceManager's listeners must reach the callback exactly once.
        states.clear();
        ServiceManager.getData().listeners.stateChanged(4, "", "");
        assertEquals(List.of(4), states);
    }

    @Test
    public void aCountryNamedWithSpacesAndAnAmpersandListsItsServers() throws Exception {
        // The server restarts on a new folder, so the SDK must fetch the list again on the next
        // call.
        server.stop();
        File dir = Files.createTempDirectory("vpn").toFile();
        Files.write(new File(dir, "vpn_servers.json").toPath(), ("{\"countries\": [{\"country\": \"Trinidad & Tobago\", \"countryCode\": \"TT\"}],"
                + " \"servers\": [{\"country\": \"Trinidad & Tobago\", \"city\": \"Port of Spain\", \"countryCode\": \"TT\", \"ip\": \"127.0.0.5\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        server = LocalServer.start(dir);
        Country country = sdk.getCountryList().get(0);
        // The city comes back lower-cased: Port of Spain is read as port of spain.
        assertEquals("port of spain", sdk.getProxyListByCountry(country).get(0).city);
    }
}
