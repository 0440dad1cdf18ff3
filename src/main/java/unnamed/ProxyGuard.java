/*
 * Reports whether the http.proxyHost system property names a proxy.
 */
package unnamed;

/**
 * The SDK refuses to work (error 110) while the device sends its traffic through an HTTP proxy.
 */
public class ProxyGuard {
    public static boolean isBlocked() {
        String host = System.getProperty("http.proxyHost");
        // Unset or empty means no proxy.
        return host != null && !host.isEmpty();
    }
}
