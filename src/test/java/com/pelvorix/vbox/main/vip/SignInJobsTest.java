/*
 * Puts Google sign-in in front of each bind or subscribe entry: VpnMainActivity's two tabs, the
 * VIP page, the discount guide and the theme VIP dialog. Each is tried first with the user backing
 * out, then signing in. setUp serves the VPN server list through LocalServer and records the
 * current count of TokenProvider events, so reported only considers events made during the test.
 * answerSignIn completes the sign-in activity the click started. waitFor polls because results
 * arrive after background work. tearDown stops the server and clears the given account so tests do
 * not share it.
 */
package com.pelvorix.vbox.main.vip;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.SelectColorLaunchActivity;
import com.pelvorix.vbox.main.home.VipMember1Activity;
import com.pelvorix.vbox.main.home.models.VipOffBanner;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.vpn.VpnGudieSubActivity;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;

import dgb.token.TokenProvider;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google sign-in behind Bind and Subscribe: the test gives an account; a user who backs out is not signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    LocalServer server;
    /**
     * The event count at the start of the test. reported skips everything before this index.
     */
    int seen;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("signin").toFile();
        // The server folder holds only vpn_servers.json, copied from test resources. The path is
        // relative, so tests must run from the module directory.
        Files.copy(Paths.get("src/test/resources/vpn/vpn_servers.json"), new File(dir, "vpn_servers.json").toPath());
        server = LocalServer.start(dir);
        seen = TokenProvider.getEvents().size();
    }

    @After
    public void tearDown() {
        server.stop();
        GoogleSignIn.giveAccount(null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idling plus a 50 ms sleep, about 10 s in total, then the final
        // assert fails if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Idling each round delivers callbacks that the background work posted to the main
            // thread.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    boolean reported(String key, String res) {
        // Each event is an array: index 1 is the key and index 2 is JSON text. A match needs the
        // key and the exact fragment, for example "res":"fail".
        return TokenProvider.getEvents().subList(seen, TokenProvider.getEvents().size()).stream()
                .anyMatch(e -> key.equals(e[1]) && e[2].contains("\"res\":\"" + res + "\""));
    }

    /** The sign-in screen that the click opened answers with the given account, or the user backs out. */
    static void answerSignIn(Activity host, boolean backOut) {
        // Idle first so the click's posted work has actually started the sign-in activity.
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request must be addressed to the Google Play services package.
        assertEquals("com.google.android.gms", started.intent.getPackage());
        if (backOut) {
            // A back-out is RESULT_CANCELED with no data. A sign-in is RESULT_OK with an empty
            // intent, and the account then comes from GoogleSignIn.giveAccount.
            shadowOf(host).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        }
        shadowOf(getMainLooper()).idle();
    }

    boolean signedUpUnpaid(String bindKey) {
        // A signed-up but unpaid user: the bind reported success, the subscription check reported
        // fail, the email is saved and the VIP flag is still unset.
        return reported(bindKey, "success") && reported("all_sub_statue", "fail")
                && "user@example.com".equals(PreferenceHelper.getInstance().getString("personEmail"))
                && !PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
    }

    @Test
    public void bindOnTheFreeDataTabGrantsTheBindTraffic() throws Exception {
        GoogleSignIn.giveAccount("user@example.com");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VpnMainActivity.class).putExtra(AppConstants.GO_VPN_MAIN_ACTION, 1);
        VpnMainActivity tab = Robolectric.buildActivity(VpnMainActivity.class, open).setup().get();
        TextView remaining = tab.findViewById(R.id.remaining_tv);
        TextView bind = tab.findViewById(R.id.google_bind);
        // The remaining-traffic text fills in from the server's reply. Its first value is kept so
        // the bind grant can be seen to change it.
        waitFor(() -> remaining.length() > 0);
        String before = remaining.getText().toString();

        tab.findViewById(R.id.rl_bind_goole_account).performClick();
        // Backing out reports a failed bind and leaves the button labelled vpn_bind.
        answerSignIn(tab, true);
        waitFor(() -> reported("vpn_get_flow_gp_bind_res", "fail"));
        assertEquals(tab.getString(R.string.vpn_bind), bind.getText().toString());

        tab.findViewById(R.id.rl_bind_goole_account).performClick();
        // The second try signs in: the email is saved and the button turns to already_bind and is
        // disabled.
        answerSignIn(tab, false);
        assertEquals("user@example.com", PreferenceHelper.getInstance().getString("personEmail"));
        assertEquals(tab.getString(R.string.already_bind), bind.getText().toString());
        assertFalse(bind.isEnabled());
        // The traffic grant and its report both arrive after the sign-in result, so each needs its
        // own wait.
        waitFor(() -> !remaining.getText().toString().equals(before));
        waitFor(() -> reported("vpn_get_flow_gp_bind_res", "success"));
    }

    @Test
    public void subscribeOnTheVpnVipTabSignsInFirst() throws Exception {
        GoogleSignIn.giveAccount("user@example.com");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VpnMainActivity.class).putExtra(AppConstants.GO_VPN_MAIN_ACTION, 2);
        VpnMainActivity tab = Robolectric.buildActivity(VpnMainActivity.class, open).setup().get();
        View subscribe = tab.findViewById(R.id.btn_subs);
        subscribe.performClick();
        answerSignIn(tab, true);
        waitFor(() -> reported("vpn_get_vipsub_gp_bind_res", "fail"));

        subscribe.performClick();
        answerSignIn(tab, false);
        waitFor(() -> signedUpUnpaid("vpn_get_vipsub_gp_bind_res"));
        // Signing in alone does not subscribe, so the success badge stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.subs_success).getVisibility());
    }

    @Test
    public void subscribeOnTheVipPageSignsInFirst() throws Exception {
        GoogleSignIn.giveAccount("user@example.com");
        // Reuses VipJobsTest's route from the home banner to the VIP page.
        VipMember1Activity page = new VipJobsTest().openFromHome();
        page.findViewById(R.id.btn_subs).performClick();
        answerSignIn(page, true);
        waitFor(() -> reported("vip_page_bind_gp_result", "fail"));

        page.findViewById(R.id.btn_subs).performClick();
        answerSignIn(page, false);
        waitFor(() -> signedUpUnpaid("vip_page_bind_gp_result"));
        // No purchase was made, so the subscribe button stays visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_subs).getVisibility());
    }

    @Test
    public void theDiscountGuideBindsBeforeItSubscribes() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The discount banner's click must start the guide screen, which the next lines check and
        // then build.
        new VipOffBanner(home).createView(new FrameLayout(home)).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VpnGudieSubActivity.class.getName(), intent.getComponent().getClassName());
        VpnGudieSubActivity guide = Robolectric.buildActivity(VpnGudieSubActivity.class, intent).setup().get();
        assertEquals("Subscribe", ((TextView) guide.findViewById(R.id.btn_subs)).getText().toString());
        GoogleSignIn.giveAccount("user@example.com");
        // The same dialog path runs twice, first backing out and then signing in, expecting fail
        // and then success.
        for (boolean backOut : new boolean[]{true, false}) {
            guide.findViewById(R.id.btn_subs).performClick();
            // The guide's subscribe button opens a dialog, and that dialog's VIP button is what
            // starts sign-in.
            ShadowDialog.getLatestDialog().findViewById(R.id.color_vip_button).performClick();
            answerSignIn(guide, backOut);
            waitFor(() -> reported("vpn_get_vpngudie_gp_bind_res", backOut ? "fail" : "success"));
        }
        waitFor(() -> signedUpUnpaid("vpn_get_vpngudie_gp_bind_res"));
        // The guide stays open after sign-in.
        assertFalse(guide.isFinishing());
    }

    @Test
    public void theThemeVipDialogsFreeTrialSignsInFirst() throws Exception {
        GoogleSignIn.giveAccount("user@example.com");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectColorLaunchActivity.class).putExtra("package", "com.whatsapp");
        FragmentActivity screen = Robolectric.buildActivity(SelectColorLaunchActivity.class, open).setup().get();
        // a locked theme's VIP offer opens the dialog
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Measuring and laying out the list creates its view holders, which
        // findViewHolderForAdapterPosition needs to return a row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.color_content_two).performClick();
        shadowOf(getMainLooper()).idle();
        // The VIP unlock dialog is a fragment, found by its tag, so its free-trial button is
        // looked up in the fragment's view.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("VipUnlockDialog");
        View trial = dialog.getView().findViewById(R.id.dialog_subscribe_free_btn);
        trial.performClick();
        answerSignIn(screen, true);
        waitFor(() -> reported("theme_bind_gp_result", "fail"));

        trial.performClick();
        answerSignIn(screen, false);
        waitFor(() -> signedUpUnpaid("theme_bind_gp_result"));
    }
}
