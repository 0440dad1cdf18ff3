// Stand-in for the VPN SDK's clean-up after its tunnel service's process dies: the tunnel stand-in runs in the app's own process and leaves no process, socket or file behind, so there is nothing to clean.
package unnamed;

public class ProcessCleaner {
    public static final ProcessCleaner INSTANCE = new ProcessCleaner();

    public void clean() {
    }
}
