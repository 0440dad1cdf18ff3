/*
 * Stores the key in a static field, so the most recently constructed SdkConfig wins.
 */
package unnamed;

/**
 * The SDK key the client was built with.
 */
public class SdkConfig {
    public static String sdkKey;

    public SdkConfig(String key) {
        sdkKey = key;
    }
}
