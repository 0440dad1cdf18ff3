/*
 * Stores the id of the profile the service should run in ProviderPrefs, under the key "profileId".
 */
package unnamed;

/**
 * Which saved profile the VPN service runs.
 */
public class ConfigRepository {
    public static final ConfigRepository INSTANCE = new ConfigRepository();

    public void setActiveConfig(long id) {
        ProviderPrefs.putLong("profileId", id);
    }
}
