/*
 * Pairs an SDK Country with its distance from the user's stored location so VpnService can sort
 * countries nearest first; the distance stays 0 when coordinates are missing.
 */
package com.pelvorix.vbox.main.vpn;

import com.caltavik.auro.vsdk.vpn.Country;

public class CountryDistance {

    private double distance;
    private Country country;

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
