/*
 * Times how long the network takes to answer. Both methods first require a network type other than
 * -1. If it is -1 they throw SDKErrorException "108" without timing anything.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Measures delays in milliseconds; -1 means the target did not answer.
 */
public class LatencyTester {
    public static final int TIMEOUT_MS = 3000;

    /** Time of one HTTP request to url. */
    public long measure(Context context, String url) throws SDKErrorException {
        if (NetworkUtils.getNetworkType(context) == -1) {
            throw new SDKErrorException("108");
        }
        // Timing covers opening the connection up to the response status. The body is never read.
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status counts as an answer, so a 404 still gives a time. For example, start 1000
            // and status at 1250 gives 250.
            connection.getResponseCode();
            connection.disconnect();
            return System.currentTimeMillis() - start;
        } catch (IOException e) {
            // Timeouts after 3000 ms are IOExceptions too, so they also give -1.
            return -1;
        }
    }

    /** Time for the proxy's host to answer a reachability probe. */
    public long measureDelay(Application application, Proxy proxy) throws SDKErrorException, IOException {
        if (NetworkUtils.getNetworkType(application) == -1) {
            throw new SDKErrorException("108");
        }
        long start = System.currentTimeMillis();
        // getByName resolves proxy.ip before the probe, and that time is counted. A failed lookup
        // throws UnknownHostException to the caller instead of returning -1.
        if (!InetAddress.getByName(proxy.ip).isReachable(TIMEOUT_MS)) {
            return -1;
        }
        return System.currentTimeMillis() - start;
    }
}
