/*
 * Carries one SDK proxy with its measured delay, its ordinal among proxies of the same country and
 * a selected flag. The same type also travels over EventBus as a command, with the title holding
 * words such as "connect" or "getdata".
 */
package com.pelvorix.vbox.main.vpn;

import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.Serializable;

public class ProxyEntry implements Serializable {

    private Proxy proxy;
    /**
     * Stays 0 when the delay was not measured or measuring threw; compareByDelay sorts any value
     * of 0 or less last.
     */
    private Long delay = 0L;
    private int count = 0;
    private String title;
    private boolean selected;

    public ProxyEntry() {

    }

    public ProxyEntry(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Long getDelay() {
        return delay;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
