/*
 * Implements both HomeControl listener callbacks with empty bodies, so a subclass can override
 * just the one it uses.
 */
package com.pelvorix.vbox.main.home.control;

public class RequestControlAdapter implements HomeControl.RequestControlListener {

    @Override
    public void onInvitationsChanged() {

    }

    @Override
    public void onInviteCodeReady() {

    }
}
