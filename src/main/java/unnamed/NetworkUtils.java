/*
 * Maps the active network's ConnectivityManager type to a small code: 1 for Wi-Fi-like links, 4
 * for mobile and other types, and -1 when there is no network or for types 2 and 7.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Looked up once, then reused for every later Context.
     */
    public static ConnectivityManager connectivityManager;

    public static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        }
        return connectivityManager;
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null) {
            return -1;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return -1;
        }
        int type = info.getType();
        // Types 1, 6 and 9 are WIFI, WIMAX and ETHERNET; 0 is MOBILE; 2 and 7 are MOBILE_MMS and
        // BLUETOOTH.
        if (type == 1 || type == 6 || type == 9) {
            return 1;
        }
        if (type == 0) {
            return 4;
        }
        if (type == 2 || type == 7) {
            return -1;
        }
        return 4;
    }
}
