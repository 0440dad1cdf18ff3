/*
 * Robolectric tests of the invite tab in VpnMainActivity, each run against a fresh LocalServer
 * that VpnTestServer starts with 104857600 bytes (100 MiB) of free traffic per new user. setUp
 * opens the activity with the GO_VPN_MAIN_ACTION extra set to 1 and waits until a six-character
 * code fills invite_code, so every test begins with the user's own code loaded. The redeem helper
 * types a code, clicks submit and waits for a toast, and the tests read that toast's text or view.
 * The invite count is checked by posting as a friend over plain HTTP, then building a new
 * activity.
 */
package com.pelvorix.vbox.main.vpn;

import static com.pelvorix.vbox.main.vpn.VpnTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;

import localserver.LocalServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The invite tab against the replacement users API: my code and count, and redeeming a code. */
@RunWith(RobolectricTestRunner.class)
public class VpnInviteTest {
    @After
    public void clearAppStatics() {
    }

    LocalServer server;
    VpnMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = VpnTestServer.start(104857600L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VpnMainActivity.class)
                .putExtra(AppConstants.GO_VPN_MAIN_ACTION, 1);
        activity = Robolectric.buildActivity(VpnMainActivity.class, intent).setup().get();
        // The code arrives asynchronously; waitFor idles the main looper until six characters are
        // there, or fails after about 10 s.
        waitFor(() -> text(R.id.invite_code).length() == 6);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void redeem(String code) throws InterruptedException {
        // Cleared first so that the toast waited for below is the one this click produced, not one
        // left by an earlier redeem.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.input_et_code)).setText(code);
        activity.findViewById(R.id.submit_invite_code).performClick();
        // Any toast ends the wait, success or error; the caller decides which it was.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void theTabShowsMyCodeAndCount() throws Exception {
        // The count label is the vpn_invited string with the number appended, so a new user reads
        // it with 0.
        assertEquals(activity.getString(R.string.vpn_invited) + 0, text(R.id.vpn_has_invite_friend));
        // a friend redeems my code on their phone
        HttpURLConnection friend = (HttpURLConnection) new URL(server.url("/api/v1/users/invite")).openConnection();
        friend.setDoOutput(true);
        // The form body gives the friend's account as gg and my displayed code as vcode, as the
        // friend's app would post it.
        friend.getOutputStream().write(("gg=friend@example.com&vcode=" + text(R.id.invite_code)).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, friend.getResponseCode());

        // A new activity from the same intent loads the count afresh; the wait then expects the
        // label to end in 1.
        activity = Robolectric.buildActivity(VpnMainActivity.class, activity.getIntent()).setup().get();
        waitFor(() -> text(R.id.vpn_has_invite_friend).equals(activity.getString(R.string.vpn_invited) + 1));
    }

    @Test
    public void redeemingAFriendsCodeGivesTheRewardOnce() throws Exception {
        // inviteCodeOf gives another user's code; a successful redeem shows a custom toast whose
        // toast_message text starts with a plus sign.
        redeem(server.inviteCodeOf("friend@example.com"));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        assertTrue(toast.getText().toString().startsWith("+"));

        // A second redeem, even of a different user's code, is refused with
        // server_have_been_invited, so the reward comes once per account.
        redeem(server.inviteCodeOf("other@example.com"));
        assertEquals(activity.getString(R.string.server_have_been_invited), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBadCodeGetsItsError() throws Exception {
        // A code that belongs to no user gets server_invitation_code_err.
        redeem("ZZZZZZ");
        assertEquals(activity.getString(R.string.server_invitation_code_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOwnCodeIsRefused() throws Exception {
        // Redeeming one's own code gets the same error as an unknown code.
        redeem(text(R.id.invite_code));
        assertEquals(activity.getString(R.string.server_invitation_code_err), ShadowToast.getTextOfLatestToast());
    }
}
