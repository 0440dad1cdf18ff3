/*
 * Holds a label, url, title, a state number and a list of ProxyEntry items behind plain getters
 * and setters, with no other logic.
 */
package com.pelvorix.vbox.main.vpn;

import java.util.List;

public class VpnInviteInfo {
    private String label;
    private String url;
    private String title;
    /**
     * Stays -1 until setState is called; items stays null until setItems is called, and getItems
     * returns the stored list reference itself.
     */
    private int state = -1;
    private List<ProxyEntry> items;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<ProxyEntry> getItems() {
        return items;
    }

    public void setItems(List<ProxyEntry> items) {
        this.items = items;
    }
}
