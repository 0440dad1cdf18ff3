/*
 * A serializable country entry with its map position kept as strings and its counts of free and
 * VIP proxies.
 */
package com.caltavik.auro.vsdk.vpn;

import java.io.Serializable;

public class Country implements Serializable {
    public String country;
    public String countryCode;
    public String lat;
    public String lng;
    public int freeProxyNum;
    public int vipProxyNum;
}
