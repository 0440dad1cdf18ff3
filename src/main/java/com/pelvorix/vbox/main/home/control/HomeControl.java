/*
 * Sends account requests to a server through RequestManager and caches the answers in the
 * "request_control" store: invitation count, token and invite code. Bind and subscribe write a
 * marker key before sending and remove it only after a success reply, so resumePendingRequests can
 * send them again later; bindActivity runs that and then fetches the invite code if none is
 * cached. Each reply is a JSON object whose "message" or "result" field is itself a JSON string,
 * parsed a second time. One listener set through setListener is told once an invitation count or
 * invite code has been stored. A changed token sets up AuroVSDK again and posts a traffic update
 * event.
 */
package com.pelvorix.vbox.main.home.control;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.placeholder.UpdateVpnFlowEvent;
import com.pelvorix.vbox.main.util.RequestManager;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.PreferenceStore;
import com.pelvorix.vbox.main.util.ToastHelper;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.caltavik.auro.vsdk.AuroVSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeControl {

    private String logTag = "RequestControl";

    /**
     * Holds the pending-request markers "bindGoogleAccount" and "subScribeAsynWithServer" next to
     * the cached values; writers and readers must spell these keys the same way.
     */
    private PreferenceStore requestPrefs;

    private static volatile HomeControl instance = null;

    /**
     * Only one listener at a time; setListener replaces it, and a null one is skipped when
     * callbacks fire.
     */
    private RequestControlListener listener;

    public static HomeControl getInstance() {
        if (instance == null) {
            synchronized (HomeControl.class) {
                if (instance == null) {
                    instance = new HomeControl();
                }
            }
        }

        return instance;
    }

    public HomeControl() {
        requestPrefs = new PreferenceStore(ESApplication.getInstance(), "request_control");
    }

    /**
     * Fetches only while no code is cached; once one is stored, this method sends nothing.
     */
    public void ensureInviteCode(Context context) {
        String inviteCode = getInviteCode();

        if (TextUtils.isEmpty(inviteCode)) {
            fetchInviteCode(context);
        }

    }

    // 绑定谷歌账号
    public void bindGoogleAccount(final Context context, String account) {

        // Marker written before sending, so a failed or lost request leaves it set for
        // resumePendingRequests; only its presence is checked.
        requestPrefs.putValue("bindGoogleAccount", "request");

        HashMap<String, String> params = new HashMap<>();
        params.put("gg", account);
        RequestManager.getInstance(context).enqueueRequest("users/bind", 2, params, new RequestManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                EsLog.d(logTag, "bindGoogleAccount result is == " + result);
                try {
                    // The outer object's "message" string holds a second JSON object that carries
                    // "code".
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message");

                    if (!TextUtils.isEmpty(message)) {
                        jsonObject = new JSONObject(message);

                        int statusCode = jsonObject.optInt("code");

                        // On 200 it posts a traffic update, shows a toast with the bind bonus
                        // formatted by AppUtils, and clears the marker.
                        if (statusCode == 200) {
                            EsLog.d(logTag, "绑定成功");

                            EventBusUtils.post2(new UpdateVpnFlowEvent());

                            int bindFreeFlow = VipManager.getBindFreeFlow();


                            ToastHelper toastHelper = new ToastHelper(context, R.layout.toast_center,
                                    "+" + AppUtils.formatSizeWithUnit(bindFreeFlow));

                            toastHelper.show();

                            requestPrefs.remove("bindGoogleAccount");

                        } else if (statusCode == 2200) {
                            // 2200 also clears the marker; any other code leaves it set so the
                            // bind is sent again later.
                            EsLog.d(logTag, "已经绑定过账号");

                            // 已绑定过时，重新获取用户状态和邀请码
                            fetchUserStatus(context);

                            fetchInviteCode(context);

                            requestPrefs.remove("bindGoogleAccount");

                        }
                    }

                } catch (JSONException e) {
                    // A reply that fails to parse only prints a trace; the marker stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {
                // Errors keep the marker, so the bind is retried by resumePendingRequests.
                EsLog.d(logTag, "bindGoogleAccount err is == " + err);
            }
        });


    }

    // 同步订阅信息到服务器
    public void subscribeWithServer(final Context context) {

        // The marker is written before the account check, so with no saved email it stays set, and
        // each resumePendingRequests call comes back here and returns early.
        requestPrefs.putValue("subScribeAsynWithServer", "requst");

        String account = PreferenceHelper.getInstance().getString("personEmail", "");

        if (TextUtils.isEmpty(account)) {
            EsLog.d(logTag, "subScribeAsynWithServer account is null");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("gg", account);
        RequestManager.getInstance(context).enqueueRequest("users/subscribe", 2, params, new RequestManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                EsLog.d(logTag, "subScribeAsynWithServer result" + result);

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String message = jsonObject.optString("message");

                        if (!TextUtils.isEmpty(message)) {
                            jsonObject = new JSONObject(message);

                            int code = jsonObject.optInt("code");

                            // Only code 200 clears the marker; any other reply leaves the
                            // subscribe pending.
                            if (code == 200) {
                                requestPrefs.remove("subScribeAsynWithServer");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String err) {
                EsLog.d(logTag, "subScribeAsynWithServer err == " + err);
            }
        });
    }

    // 获取用户的状态
    public void fetchUserStatus(final Context context) {

        HashMap<String, String> params = new HashMap<>();
        String account = PreferenceHelper.getInstance().getString("personEmail", "");
        // Without a saved email the request is still sent, with empty parameters.
        if (!TextUtils.isEmpty(account)) {
            params.put("gg", account);
        }


        RequestManager.getInstance(context).enqueueRequest("users/status", 0, params, new RequestManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                EsLog.d(logTag, "getUserStatues result received");

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String realResult = jsonObject.optString("result");

                        if (!TextUtils.isEmpty(realResult)) {
                            jsonObject = new JSONObject(realResult);

                            // The -1 default tells a missing field from a real 0; a 0 is still
                            // stored and reported.
                            int invitations = jsonObject.optInt("invitations", -1);

                            String realToken = jsonObject.optString("token", "");

                            if (invitations != -1) {
                                // 保存好邀请码数量
                                requestPrefs.putValue("request_invitations", invitations);
                                if (null != listener) {
                                    listener.onInvitationsChanged();
                                }
                            }

                            // With no saved token, the default is the channel name. So a first
                            // token that differs from it starts the SDK; one equal to it does not.
                            String savedToken = (String) requestPrefs.getValue("request_token", AdEventTracker.getChannelName(context));

                            // The SDK is set up again only when both tokens are non-empty and
                            // differ; one that matches the saved token does nothing.
                            if (!TextUtils.isEmpty(realToken) &&
                                    !TextUtils.isEmpty(savedToken) &&
                                    !savedToken.equals(realToken)) {

                                // The SDK gets the sanitized token, but the raw one is stored and
                                // compared, so equal raw tokens never start it again.
                                AuroVSDK.init(ESApplication.getInstance(), sanitizeToken(realToken), "AUROVSDK_APP_ID");
                                EventBusUtils.post2(new UpdateVpnFlowEvent());
                            }

                            if (!TextUtils.isEmpty(realToken)) {
                                // Saved after the comparison, so the next identical token counts
                                // as unchanged.
                                requestPrefs.putValue("request_token", realToken);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(String err) {

            }
        });
    }

    // 获取用户邀请码
    public void fetchInviteCode(final Context context) {

        HashMap<String, String> params = new HashMap<>();
        String account = PreferenceHelper.getInstance().getString("personEmail", "");
        if (!TextUtils.isEmpty(account)) {
            params.put("gg", account);
        }


        RequestManager.getInstance(context).enqueueRequest("users/vcode", 0, params, new RequestManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                EsLog.d(logTag, "getInviteCode result is == " + result);

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String realResult = jsonObject.optString("result");

                        if (!TextUtils.isEmpty(realResult)) {
                            jsonObject = new JSONObject(realResult);
                            // The listener hears only about a non-empty code, and only after it is
                            // stored.
                            String inviteCode = jsonObject.optString("vcode");
                            if (!TextUtils.isEmpty(inviteCode)) {
                                requestPrefs.putValue("request_invite_code", inviteCode);
                                if (null != listener) {
                                    listener.onInviteCodeReady();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(String err) {

            }
        });
    }

    // 将token中的特殊字符替换为下划线
    private static String sanitizeToken(String rawToken){

        String token = rawToken;

        EsLog.e("VpnUserIdUtil", "sanitize token");


        // Each "+", "/" and "=" becomes "_", for example "a+b/c==" turns into "a_b_c__".
        token = token.replaceAll("\\+|\\/|=", "_");

        return token;

    }

    public int getSubscribeStatus() {

        // -1 when nothing is stored.
        return (int) requestPrefs.getValue("sub_scribe_statue", -1);
    }

    public int getInvitations() {
        return (int) requestPrefs.getValue("request_invitations", 0);
    }

    public String getToken() {
        // Empty when nothing is stored, while fetchUserStatus uses the channel name as its default
        // for the same key.
        return (String) requestPrefs.getValue("request_token", "");
    }

    public String getInviteCode() {
        return (String) requestPrefs.getValue("request_invite_code", "");
    }

    /**
     * Both callbacks fire after the new value is stored, so the getters already return it inside
     * the callback.
     */
    public interface RequestControlListener {
        void onInvitationsChanged();
        void onInviteCodeReady();
    }

    /**
     * Sends the subscribe request whether or not a marker is pending, unlike
     * resumePendingRequests.
     */
    public void resubscribe(Context context) {
        subscribeWithServer(context);

    }

    public void resumePendingRequests(Context context) {
        // 重试未完成的绑定和订阅请求
        String account = PreferenceHelper.getInstance().getString("personEmail", "");
        // Bind is retried only with a saved email and a pending marker; subscribe below needs just
        // its marker, since subscribeWithServer checks the email itself.
        if (!TextUtils.isEmpty(account) && requestPrefs.contains("bindGoogleAccount")) {
            bindGoogleAccount(context, account);
        }

        if (requestPrefs.contains("subScribeAsynWithServer")) {
            subscribeWithServer(context);
        }

    }


    /**
     * A screen that shows the account brings the pending requests and the invite code up to date.
     */
    public void bindActivity(Context context) {
        resumePendingRequests(context);
        ensureInviteCode(context);
    }

    /**
     * Passing null removes the current listener.
     */
    public void setListener(RequestControlListener listener) {
        this.listener = listener;
    }
}
