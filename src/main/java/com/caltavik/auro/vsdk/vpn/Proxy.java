/*
 * A serializable proxy server entry holding its location, address, map position as strings and the
 * level needed to use it.
 */
package com.caltavik.auro.vsdk.vpn;

import java.io.Serializable;

public class Proxy implements Serializable {
    public String country;
    public String city;
    public String countryCode;
    public String ip;
    public String lat;
    public String lng;
    /** 0 free, 1 VIP. */
    public int level;
}
