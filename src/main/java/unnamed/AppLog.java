/*
 * Gates log messages on a debug flag.
 */
package unnamed;

public class AppLog {
    /**
     * Copied once when the class initializes, so later changes to AppFlags.debugEnabled don't
     * reach it.
     */
    public static boolean enabled = AppFlags.debugEnabled;

    public static void log(String tag, String message) {
        if (enabled) {
            buildLogMessage(tag, message);
        }
    }

    public static String buildLogMessage(String tag, String message) {
        return "[" + tag + "] " + message;
    }
}
