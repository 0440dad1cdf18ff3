package unnamed;

/**
 * Cleans up after the VPN service's process dies. The service runs in the app's own process here,
 * so there is nothing left behind to clean.
 */
public class ProcessCleaner {
    public static final ProcessCleaner INSTANCE = new ProcessCleaner();

    public void clean() {
    }
}
