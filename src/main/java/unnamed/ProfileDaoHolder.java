/*
 * Holds one row of the Profile table, plus the DAO interface Room implements for it. The fields
 * match the CREATE_PROFILE columns by name. Primitive fields are NOT NULL columns and String
 * fields are nullable TEXT.
 */
package unnamed;

/**
 * A saved VPN profile (the table `Profile`), and its DAO.
 */
public class ProfileDaoHolder {
    /**
     * Stays 0 until ConnectionStore.save sets it to the row id that insert returned.
     */
    private long id;
    private String name;
    private String host;
    private int remotePort;
    private String password;
    private String method;
    /**
     * Default route and DNS server used when a profile does not set them.
     */
    private String route = "all";
    private String remoteDns = "8.8.8.8";
    private String countryCode;
    private String countryName;
    private boolean proxyApps;
    private boolean bypass;
    private boolean udpdns;
    private boolean ipv6;
    private String individual = "";
    /**
     * Stored byte totals for this profile, in the NOT NULL columns tx and rx.
     */
    private long tx;
    private long rx;
    /**
     * Set by ConnectionStore.save from getMaxUserOrder.
     */
    private long userOrder;
    private String plugin;

    public interface ProfileDao {
        /**
         * Returns the new row id, which save writes back as id.
         */
        long insert(ProfileDaoHolder item);

        /**
         * Returns how many rows were removed.
         */
        int deleteAll();

        int update(ProfileDaoHolder profile);

        ProfileDaoHolder getById(long profileId);

        /**
         * A boxed Long, because with no rows there is no maximum and the answer is null. save
         * treats null as 0.
         */
        Long getMaxUserOrder();
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getRemotePort() { return remotePort; }
    public void setRemotePort(int remotePort) { this.remotePort = remotePort; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public String getRoute() { return route; }
    public void setRoute(String route) { this.route = route; }
    public String getRemoteDns() { return remoteDns; }
    public void setRemoteDns(String remoteDns) { this.remoteDns = remoteDns; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public boolean isProxyApps() { return proxyApps; }
    public void setProxyApps(boolean proxyApps) { this.proxyApps = proxyApps; }
    public boolean isBypass() { return bypass; }
    public void setBypass(boolean bypass) { this.bypass = bypass; }
    public boolean isUdpdns() { return udpdns; }
    public void setUdpdns(boolean udpdns) { this.udpdns = udpdns; }
    public boolean isIpv6() { return ipv6; }
    public void setIpv6(boolean ipv6) { this.ipv6 = ipv6; }
    public String getIndividual() { return individual; }
    public void setIndividual(String individual) { this.individual = individual; }
    public long getTx() { return tx; }
    public void setTx(long tx) { this.tx = tx; }
    public long getRx() { return rx; }
    public void setRx(long rx) { this.rx = rx; }
    public long getUserOrder() { return userOrder; }
    public void setUserOrder(long userOrder) { this.userOrder = userOrder; }
    public String getPlugin() { return plugin; }
    public void setPlugin(String plugin) { this.plugin = plugin; }
}
