/*
 * Screen for earning free VPN data: it shows the user's invite code and invitation totals, lets
 * them share or copy that code, enter someone else's six-character code, and bind a Google
 * account. onCreateView inflates the layout, fills it from VipManager reward sizes and HomeControl
 * state, and builds the Google sign-in client. A HomeControl listener redraws the counts and code
 * when fetches finish. Clicks go through onClick, and invite submission goes through
 * sendInviteCode, which posts to the server and reads a nested result code. onDestroy stops the
 * text switcher and the pulse animation and clears the HomeControl listener.
 */
package com.pelvorix.vbox.main.vpn;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.control.HomeControl;
import com.pelvorix.vbox.main.home.control.RequestControlAdapter;
import com.pelvorix.vbox.main.home.placeholder.UpdateVpnFlowEvent;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.RequestManager;
import com.pelvorix.vbox.main.util.ToastHelper;
import com.pelvorix.vbox.main.widgets.SwitchTextView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelvorix.vbox.main.util.EventLogger;

public class FlowFragment extends Fragment implements View.OnClickListener {

    private String param1;
    private String param2;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Matched in onActivityResult to pick out the Google sign-in result from other activity
     * results.
     */
    private static final int REQUEST_CODE_SIGN_IN = 9001;

    private TextView shareFriendButton;

    private TextView myInviteCodeLabel;

    private TextView inviteCodeView;

    private TextView inviteCodeCopyButton;

    private TextView googleBindView;

    private RelativeLayout googleBindLayout;

    private TextView invitedCountView;


    private TextView cumulativeIncomeView;

    private EditText inviteCodeInput;
    private TextView submitButton;

    private SwitchTextView switchTextView;

    private TextView bindFlowView;

    private TextView bindFlowDescView;

    private TextView inviteRuleView;

    private TextView freeDataView;

    private ScrollView scrollView;

    /**
     * Keeps the running pulse animation so onDestroy can cancel it.
     */
    private AnimatorSet mCurrentAnim;

    /**
     * True while an invite submission is waiting for the server; a new submit click does not send
     * again until onSuccess with a non-empty body or onError clears it.
     */
    private boolean isSubmiting = false;

    private GoogleSignInClient signInClient;

    public FlowFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments Bundle and are read back into param1 and param2 in
     * onCreate.
     */
    public static FlowFragment newInstance(String param1, String param2) {
        FlowFragment fragment = new FlowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vpn_invite, container, false);
        initViews(view);
        // Runs after initViews, so the sign-in client does not exist yet while the views are
        // built; it is first needed on the bind click.
        handleActivity(getActivity());
        return view;
    }

    /**
     * Asks for the email scope so the sign-in result carries the address that is stored and sent
     * to the server.
     */
    private void handleActivity(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInClient = GoogleSignIn.getClient(activity, options);
    }

    private void initViews(@NonNull View view) {

        shareFriendButton = view.findViewById(R.id.share_tofriend_first);
        shareFriendButton.setOnClickListener(this);
        // In a new fragment mCurrentAnim is still null here, so nothing is cancelled; pulseView
        // stores the new animation in that field.
        pulseView(shareFriendButton, mCurrentAnim);
        myInviteCodeLabel = view.findViewById(R.id.my_invite_vode);

        //邀请码
        inviteCodeView = view.findViewById(R.id.invite_code);
        inviteCodeCopyButton = view.findViewById(R.id.invite_code_copy);
        inviteCodeCopyButton.setOnClickListener(this);

        // Google
        googleBindView = view.findViewById(R.id.google_bind);
        googleBindLayout = view.findViewById(R.id.rl_bind_goole_account);
        googleBindLayout.setOnClickListener(this);

        invitedCountView = view.findViewById(R.id.vpn_has_invite_friend);
        cumulativeIncomeView = view.findViewById(R.id.vpn_cumulative_income);


        inviteCodeInput = view.findViewById(R.id.input_et_code);
        submitButton = view.findViewById(R.id.submit_invite_code);
        submitButton.setOnClickListener(this);


        switchTextView = view.findViewById(R.id.switch_tv);

        bindFlowView = view.findViewById(R.id.invite_bind_flow);

        bindFlowDescView = view.findViewById(R.id.bind_flow_des);

        inviteRuleView = view.findViewById(R.id.invite_rule_one);

        freeDataView = view.findViewById(R.id.invite_get_free_data);

        scrollView = view.findViewById(R.id.scroll_view);

        // Must come after every findViewById above, because refreshViews writes into these views
        // and registers the listener that updates them.
        refreshViews();

        switchTextView.startInviteFriendSwitch(getActivity());

    }

    /**
     * Shows the invite-code dialog filled with code; its submit sends the edited code with
     * showDialog true, so a success is reported as the dialog event.
     */
    public void submitInviteCode(String code) {
        DialogUtils.getInstance().showInviteCodeDialog(getActivity(), code, new DialogUtils.EmptyDialogListener() {
            @Override
            public void onSubmit(String code) {
                sendInviteCode(code, true);
            }
        });
    }


    private void refreshViews() {
        registerListeners();

        // The bind reward is formatted once and reused in the headline and in the description
        // string.
        String bindFlow = AppUtils.formatSizeWithUnit(VipManager.getBindFreeFlow());
        bindFlowView.setText(bindFlow);
        bindFlowDescView.setText(String.format(getString(R.string.vpn_bind_description), bindFlow));

        String inviteFlow1 = AppUtils.formatSizeWithUnit(VipManager.getInviteOneFlow());
        String inviteFlow2 = AppUtils.formatSizeWithUnit(VipManager.getBeInvitedFlow());
        inviteCodeInput.setHint(String.format(getString(R.string.vpn_invite_input_hint), inviteFlow2));
        inviteRuleView.setText(String.format(getString(R.string.vpn_invite_rule_description_1), inviteFlow1, inviteFlow2));
        freeDataView.setText(String.format(getString(R.string.vpn_invite_rule_2), "1", inviteFlow1));

        myInviteCodeLabel.setText(getString(R.string.vpn_my_invite_code) + " :");

        inviteCodeView.setText(HomeControl.getInstance().getInviteCode());

        int invitations = HomeControl.getInstance().getInvitations();

        invitedCountView.setText(getString(R.string.vpn_invited) + invitations);

        // Total earnings are the per-invite reward times the invitation count; for example, 3
        // invitations at a reward of R show 3R, formatted with a unit.
        int beInvitedFlows = VipManager.getInviteOneFlow() * invitations;
        cumulativeIncomeView.setText(getString(R.string.vpn_cumulative_income) + AppUtils.formatSizeWithUnit(beInvitedFlows));

        // The bind state comes from the email saved by an earlier successful sign-in; an empty
        // value means no account is bound.
        updateBindState(PreferenceHelper.getInstance().getString("personEmail"));

    }

    /**
     * The listener set here is cleared in onDestroy. The invite code is fetched only when none is
     * held yet, while user status is fetched each time the views are built.
     */
    private void registerListeners() {
        HomeControl.getInstance().setListener(new RequestControlAdapter() {
            @Override
            public void onInvitationsChanged() {
                // Recomputes the count and the cumulative earnings the same way refreshViews does,
                // once new invitation data arrives.
                int invitations = HomeControl.getInstance().getInvitations();
                invitedCountView.setText(getString(R.string.vpn_invited) + invitations);

                int beInvitedFlows = VipManager.getInviteOneFlow() * invitations;
                cumulativeIncomeView.setText(getString(R.string.vpn_cumulative_income) + AppUtils.formatSizeWithUnit(beInvitedFlows));

            }

            @Override
            public void onInviteCodeReady() {
                inviteCodeView.setText(HomeControl.getInstance().getInviteCode());
                inviteCodeCopyButton.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vpn_invite));
                shareFriendButton.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_vip_invite_btn));
            }
        });
        if (TextUtils.isEmpty(HomeControl.getInstance().getInviteCode())) {
            HomeControl.getInstance().fetchInviteCode(getActivity());
        }

        HomeControl.getInstance().fetchUserStatus(getActivity());
    }

    /**
     * The result comes back through onActivityResult with REQUEST_CODE_SIGN_IN.
     */
    private void startGoogleSignIn() {
        startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * A non-empty account shows the already-bound text and disables the label; an empty one
     * restores the bind prompt. The click listener sits on the enclosing layout, so onClick also
     * checks the stored email before starting sign-in.
     */
    private void updateBindState(String account) {
        if (!TextUtils.isEmpty(account)) {
            googleBindView.setText(getResources().getString(R.string.already_bind));
            googleBindView.setEnabled(false);
        } else {
            googleBindView.setText(getResources().getString(R.string.vpn_bind));
            googleBindView.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            handleTask(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    /**
     * getResult throws ApiException when sign-in does not succeed; its status code is reported as
     * the failure message and nothing is stored.
     */
    private void handleTask(Task<GoogleSignInAccount> task) {
        try {
            handleSignInAccount(task.getResult(ApiException.class));
        } catch (ApiException e) {
            reportBindResult("fail", e.getStatusCode() + "");
        }
    }

    /**
     * Saves the email first, because onClick and sendInviteCode later read it from preferences. It
     * then tells the server through HomeControl, reports success and switches the label to the
     * bound state.
     */
    private void handleSignInAccount(GoogleSignInAccount account) {
        String email = account.getEmail();
        PreferenceHelper.getInstance().putString("personEmail", email);
        HomeControl.getInstance().bindGoogleAccount(getActivity(), email);
        reportBindResult("success", "");
        updateBindState(email);
    }

    /**
     * Sends one analytics event with res and msg fields; a JSON error is only printed.
     */
    private void reportBindResult(String result, String message) {
        JSONObject val = new JSONObject();
        try {
            val.put("res", result);
            val.put("msg", message);
            ReportService.reportEvent("vpn_get_flow_gp_bind_res", val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops the text switcher task and the pulse animation, and detaches the HomeControl listener
     * so later fetch results no longer write into this fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        switchTextView.canTask();
        if (mCurrentAnim != null) {
            mCurrentAnim.cancel();
        }
        HomeControl.getInstance().setListener(null);
    }

    /**
     * The first call ever, tracked by an EventLogger mark, shows the invite dialog (even for an
     * empty code) and sets the mark. Later calls only scroll down and put the code into the input
     * field, and only when the code is non-empty and the view exists.
     */
    public void fillInviteCode(String inviteCode) {
        if (!EventLogger.isMarked("show_input_cuide")) {
            submitInviteCode(inviteCode);
            EventLogger.mark("show_input_cuide");
        } else {
            if (!TextUtils.isEmpty(inviteCode) && inviteCodeInput != null) {
                if (scrollView != null) {
                    scrollView.scrollTo(0, 500);
                }
                inviteCodeInput.setText(inviteCode);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Sharing needs an invite code; without one the user sees the fetch-failure toast and
            // the click is reported with an "empty" tag.
            case R.id.share_tofriend_first:
                if (!TextUtils.isEmpty(HomeControl.getInstance().getInviteCode())) {
                    AppUtils.shareInviteCode(getContext());
                    ReportService.reportEvent("vpn_get_flow_invite_click");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.get_invitecode_fail), Toast.LENGTH_SHORT).show();
                    ReportService.reportEvent("vpn_get_flow_invite_click", "empty");
                }
                break;
            case R.id.invite_code_copy:
                if (!TextUtils.isEmpty(HomeControl.getInstance().getInviteCode())) {
                    if (AppUtils.copyToClipboard(HomeControl.getInstance().getInviteCode())) {
                        Toast.makeText(getActivity(), getString(R.string.copy_sucess), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.copy_fail), Toast.LENGTH_SHORT).show();
                    }
                    ReportService.reportEvent("vpn_get_flow_copy_invite_click");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.get_invitecode_fail), Toast.LENGTH_SHORT).show();
                    ReportService.reportEvent("vpn_get_flow_copy_invite_click", "empty");
                }
                break;
            case R.id.submit_invite_code:
                String code = inviteCodeInput.getText().toString();
                // Only input of exactly six characters passes; for example "12345" or "" shows the
                // invalid-code toast and is not sent. A six-character code is reported as a submit
                // click even while an earlier submission is still running.
                if (TextUtils.isEmpty(code) || (code.length() != 6)) {
                    Toast.makeText(getActivity(), getString(R.string.server_invitation_code_err), Toast.LENGTH_SHORT).show();
                } else {
                    if (!isSubmiting)
                        sendInviteCode(code, false);
                    ReportService.reportEvent("vpn_get_flow_invite_submit_click");
                }
                break;
            // Starts sign-in only when no email is stored; the click is reported either way.
            case R.id.rl_bind_goole_account:
                if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("personEmail"))) {
                    startGoogleSignIn();
                }
                ReportService.reportEvent("vpn_get_flow_gp_bind_click");
                break;
        }
    }

    /**
     * showDialog only decides which success event is reported. The stored Google email is sent as
     * gg when present, and the button shows a submitting label until the callback below restores
     * it.
     */
    private void sendInviteCode(final String code, boolean showDialog) {
        EsLog.e("checkInviteCode", "code is == " + code);
        isSubmiting = true;
        submitButton.setText(getString(R.string.commit_ing) + "....");
        HashMap<String, String> params = new HashMap<>();
        params.put("vcode", code);
        String googleMail = PreferenceHelper.getInstance().getString("personEmail", "");
        if (!TextUtils.isEmpty(googleMail)) {
            params.put("gg", googleMail);
        }
        // The callbacks take strings and toasts from the application instance rather than the
        // fragment, and check submitButton for null before touching it.
        RequestManager.getInstance(getActivity())
                .enqueueRequest("users/invite", 1, params,
                        new RequestManager.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String value) {
                                if (!TextUtils.isEmpty(value)) {
                                    isSubmiting = false;
                                    if (submitButton != null) {
                                        submitButton.setText(ESApplication.getInstance().getString(R.string.submit));
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(value);
                                        // The response carries a second JSON document as a string
                                        // under message; the code field of that inner document
                                        // decides the outcome.
                                        String data = jsonObject.optString("message");
                                        if (!TextUtils.isEmpty(data)) {
                                            JSONObject json = new JSONObject(data);
                                            int resultCode = json.optInt("code");
                                            // On 200 the fragment shows the be-invited reward as a
                                            // centred "+size" toast, posts UpdateVpnFlowEvent,
                                            // fetches user status again and reports success. 2100
                                            // and 2101 show the invalid-code text, 2102 the
                                            // already-invited text and 3000 the server-error text.
                                            // Any other code shows nothing.
                                            if (resultCode == 200) {//成功
                                                String bindFlow = AppUtils.formatSizeWithUnit(VipManager.getBeInvitedFlow());
                                                ToastHelper toastHelper = new ToastHelper(ESApplication.getInstance(), R.layout.toast_center, "+" + bindFlow);
                                                toastHelper.show();
                                                postInviteEvent();
                                                HomeControl.getInstance().fetchUserStatus(ESApplication.getInstance());
                                                if (!showDialog) {
                                                    ReportService.reportEvent("vpn_get_flow_invite_submit_succ");
                                                } else {
                                                    ReportService.reportEvent("invite_dialog_submit_succ");
                                                }
                                            } else if (resultCode == 2100 || resultCode == 2101) {
                                                Toast.makeText(ESApplication.getInstance(), ESApplication.getInstance().getString(R.string.server_invitation_code_err), Toast.LENGTH_SHORT).show();
                                            } else if (resultCode == 2102) {
                                                Toast.makeText(ESApplication.getInstance(), ESApplication.getInstance().getString(R.string.server_have_been_invited), Toast.LENGTH_SHORT).show();
                                            } else if (resultCode == 3000) {
                                                Toast.makeText(ESApplication.getInstance(), ESApplication.getInstance().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }


                            @Override
                            public void onError(String reason) {
                                EsLog.d("checkInviteCode", "request fail is == " + reason);
                                isSubmiting = false;
                                if (submitButton != null) submitButton.setText(ESApplication.getInstance().getString(R.string.submit));
                                Toast.makeText(ESApplication.getInstance(), ESApplication.getInstance().getString(R.string.server_invitation_code_err),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

    }


    /**
     * Posts an UpdateVpnFlowEvent through EventBusUtils so its subscribers can refresh their VPN
     * data totals.
     */
    private void postInviteEvent() {
        UpdateVpnFlowEvent event = new UpdateVpnFlowEvent();
        EventBusUtils.post2(event);
    }

    private void incrementInvitedCount() {
        int invitations = HomeControl.getInstance().getInvitations();
        invitations++;
        invitedCountView.setText(getString(R.string.vpn_invited) + invitations);

        int beInvitedFlows = VipManager.getInviteOneFlow() * invitations;
        cumulativeIncomeView.setText(getString(R.string.vpn_cumulative_income) + AppUtils.formatSizeWithUnit(beInvitedFlows));
    }


    /**
     * Cancels the set passed in, then builds a pulse that scales both axes from 1 to 1.1 and back
     * (a 10% grow, then shrink) over 1800 ms per cycle. Each axis repeats 1000 more times, and the
     * set is stored in mCurrentAnim so onDestroy can cancel it.
     */
    private void pulseView(View view, AnimatorSet set) {
        view.clearAnimation();
        if (set != null) {
            set.cancel();
        }
        AnimatorSet mAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f);
        mAnimatorSet.setDuration(1800);
        scaleX.setRepeatCount(1000);
        scaleY.setRepeatCount(1000);
        mAnimatorSet.play(scaleX).with(scaleY);
        mAnimatorSet.start();
        mCurrentAnim = mAnimatorSet;
    }
}
