/*
 * Shared static settings: a debug switch read by the logging and file code, plus three state
 * strings.
 */
package unnamed;

public class AppFlags {
    public static boolean debugEnabled;

    public static String defaultState = "0";
    public static String primaryState = "9";
    public static String secondaryState = "1";
}
