/*
 * Builds the app's pop-up dialogs from one shared instance that is created on first use. Each show
 * method creates an AlertDialog and shows it, then inflates a layout and installs it through the
 * dialog's Window, so the custom layout replaces the default content once the window exists.
 * Button clicks go either to small static handlers or to anonymous listeners. These call one
 * callback on the passed EmptyDialogListener and dismiss the dialog. Most dialogs also make the
 * window background transparent and add side padding. Some animate a call-to-action button, and
 * several send analytics events through ReportService, a few with a JSON payload built here.
 */
package com.pelvorix.vbox.main.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.manager.AdvertManager;
import com.pelvorix.vbox.main.home.manager.AdvertManager.AdvertInfo;
import com.bellevo.ui.statistics.ReportService;
import com.pelvorix.vbox.main.util.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

    /**
     * Created lazily by getInstance. The class keeps no per-dialog state: each dialog, its views
     * and its listener live in locals captured by the click handlers.
     */
    public static DialogUtils instance;
    private String logTag = "DialogUtils";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    /**
     * 应用安装指引弹框
     */
    public void showInstallGuideDialog(Context context, String appName, Drawable openDrawable, Drawable loginDrawable, EmptyDialogListener listener) {

        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();

        // show() runs before the inflated view is installed, so the window's setContentView below
        // replaces the content the dialog created while showing.
        dialog.show();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_install_guide, null);

        TextView openApkName = view.findViewById(R.id.open_apk_name);
        openApkName.setText(appName);

        ImageView openApkIcon = view.findViewById(R.id.open_apk_icon);
        EsLog.d(logTag, "showInstallGuideDialog openDrawable == " + openDrawable);
        openApkIcon.setImageDrawable(openDrawable);
        ImageView loginApkCion = view.findViewById(R.id.login_apk_cion);
        loginApkCion.setImageDrawable(loginDrawable);

        TextView sureView = view.findViewById(R.id.add_now);
        // The add button calls onConfirm and then dismiss(). dismiss() does not trigger the cancel
        // listener, so onDismiss2 is not called on this path.
        sureView.setOnClickListener(v -> onInstallGuideAddClick(listener, dialog, v));

        RelativeLayout close = view.findViewById(R.id.dialog_iv_close);
        // The close button calls onSubscribe and then cancel(). cancel() also fires the cancel
        // listener, so the caller receives onSubscribe followed by onDismiss2.
        close.setOnClickListener(v -> onInstallGuideCloseClick(listener, dialog, v));

        Window window = dialog.getWindow();
        window.setContentView(view);

        // Runs on any cancel: back press, touch outside, or the close handler. A back press or
        // outside touch delivers only onDismiss2.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onDismiss2();
            }
        });
    }

    private static void onInstallGuideAddClick(EmptyDialogListener listener, AlertDialog dialog, View v) {
        listener.onConfirm();
        dialog.dismiss();
    }

    private static void onInstallGuideCloseClick(EmptyDialogListener listener, AlertDialog dialog, View v) {
        listener.onSubscribe();
        dialog.cancel();
    }

    /**
     * 广告弹窗
     */
    public void showAdvertDialog(Context context, String pkg) {
        // Looks up the loaded ad for this package. Nothing is shown when no ad is loaded or its
        // link is empty, because the button would have nothing to open.
        AdvertInfo advertInfo = AdvertManager.getInstance().findLoadedApp(pkg);
        if(advertInfo == null || TextUtils.isEmpty(advertInfo.linkUrl)){
            return;
        }
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();
        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_advert, null);

        TextView sureView = view.findViewById(R.id.dialog_advert_sure);

        ImageView centerView = view.findViewById(R.id.dialog_advert_center);
        // Glide loads the ad image asynchronously into the centre view, so the dialog may appear
        // before the image does.
        Glide.with(context).load(advertInfo.adImageUrl).into(centerView);

        TextView textView = view.findViewById(R.id.dialog_advert_text);
        textView.setText(advertInfo.getLocalizedDescription());
        // The link is captured once, so the click handler opens the same URL that was checked as
        // non-empty above.
        String url = advertInfo.linkUrl;
        sureView.setOnClickListener(v -> onAdvertClick(dialog, url, context, pkg, v));

        ImageView advertClose = view.findViewById(R.id.dialog_advert_close);
        advertClose.setOnClickListener(v -> onAdvertCloseClick(dialog, v));

        Window window = dialog.getWindow();
        window.setContentView(view);

        // The show event carries the package so shows and clicks can be matched per ad. A JSON
        // error is only printed, and the dialog stays up.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkg", pkg);
            ReportService.reportEvent("advert_dialog_show", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
     }

    /**
     * Dismisses first and then opens the link with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets the
     * start work from a non-Activity context. Afterwards it reports the click with the package and
     * stores the current time in milliseconds under advert_install_btn_click_time.
     */
    private static void onAdvertClick(AlertDialog dialog, String url, Context context, String pkg, View v) {
        dialog.dismiss();
        //跳转到广告链接地址
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkg", pkg);
            ReportService.reportEvent("advert_dialog_btn_click", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferenceHelper.getInstance().putLong("advert_install_btn_click_time", System.currentTimeMillis());
    }

    private static void onAdvertCloseClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
    /**
     * 权限申请弹窗
     * */
    public void showPermissionDialog(Context context, String msg) {
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        // Back press and outside touch cannot close this dialog, so only the two buttons do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ReportService.reportEvent("show_dialog_permission");

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_perssion, null);

        TextView sureView = view.findViewById(R.id.dialog_perssion_sure);
        sureView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // After dismissing, the sure button asks PermissionHelper for the
                        // permission, reports the accept click and shows the request text as a
                        // short toast.
                        PermissionHelper.requestPermission(context);
                        ((EventLogger) null).mark("permission_dialog");
                        ReportService.reportEvent("permission_accept_click");
                        Toast.makeText(context, context.getString(R.string.permission_request_content), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        ImageView perssionClose = view.findViewById(R.id.dialog_perssion_close);
        perssionClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((EventLogger) null).mark("permission_dialog");
                    }
                }
        );

        TextView title = view.findViewById(R.id.dialog_perssion_title);
        // The title is the caller's message, a space, and then the localized request suffix.
        title.setText(msg + " " + context.getString(R.string.permission_request));

        TextView text = view.findViewById(R.id.dialog_perssion_text);
        String content =context.getString(R.string.permission_request_content);
        //设置富文本
        SpannableString spannableString = new SpannableString(content);
        // Colors the text from the first double quote to the last one, both quotes included, which
        // is why the end index gets +1. For content Tap "Allow" now, the first quote is at 4 and
        // the last at 10, so the span covers 4 to 11, which is "Allow" with its quotes.
        int firstIndex = content.indexOf("\"");
        int secondIndex = content.lastIndexOf("\"");
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_4582ff)), firstIndex, secondIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannableString);

        Window window = dialog.getWindow();
        window.setContentView(view);
    }


    /**
     * 带标题、内容和确认/取消按钮的弹窗
     */
    public void showCommendDialog(Context context, String title, String content, String direction, EmptyDialogListener listener) {
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_commend, null);

        TextView commendTitle = view.findViewById(R.id.commend_dialog_title);
        commendTitle.setText(title);

        TextView commendContent = view.findViewById(R.id.commend_dialog_content);
        // The content view keeps the visibility set in the layout unless the content is non-empty.
        if (!TextUtils.isEmpty(content)){
            commendContent.setVisibility(View.VISIBLE);
            commendContent.setText(content);
        }
        TextView commendSure = view.findViewById(R.id.commend_dialog_sure);
        // Calls the listener without a null check, so callers of this dialog must pass a listener.
        commendSure.setOnClickListener(v -> onCommendSureClick(listener, dialog, v));

        TextView commendCancle = view.findViewById(R.id.commend_dialog_cancle);
        commendCancle.setOnClickListener(v -> onCommendCancelClick(dialog, v));

        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    private static void onCommendSureClick(EmptyDialogListener listener, AlertDialog dialog, View v) {
        listener.onConfirm();
        dialog.dismiss();
    }

    private static void onCommendCancelClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 单按钮弹窗
     */
    public void showOneButtonCommendDialog(Context context, String title, String content, String direction, EmptyDialogListener listener) {

        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_onbutton_commend, null);
        TextView commendTitle = view.findViewById(R.id.commend_dialog_title);
        // Title and content are shown only when non-empty, so an empty title leaves the layout's
        // own visibility in place.
        if (!TextUtils.isEmpty(title)){
            commendTitle.setVisibility(View.VISIBLE);
            commendTitle.setText(title);
        }
        TextView commendContent = view.findViewById(R.id.commend_dialog_content);
        if (!TextUtils.isEmpty(content)){
            commendContent.setVisibility(View.VISIBLE);
            commendContent.setText(content);
        }
        TextView commendSure = view.findViewById(R.id.commend_dialog_sure);
        commendSure.setOnClickListener(v -> onOneButtonCommendSureClick(listener, dialog, v));

        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    /**
     * The listener may be null here. The dialog is dismissed either way.
     */
    private static void onOneButtonCommendSureClick(EmptyDialogListener listener, AlertDialog dialog, View v) {
        if(listener != null) {
            listener.onConfirm();
        }
        dialog.dismiss();
    }

    /**
     * vip弹窗
     */
    @SuppressLint({"StringFormatMatches", "StringFormatInvalid", "WrongConstant"})
    public void showVipDialog(Context context, String content, EmptyDialogListener listener) {
        // The show event is reported before the dialog is built, so it is counted even if building
        // the layout fails later.
        ReportService.reportEvent("vip_dialog_show");
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_color_module, null);

        TextView contentOne = view.findViewById(R.id.color_content_one);
        contentOne.setText(content);

        TextView contentTwo = view.findViewById(R.id.color_content_two);
        // The second content line acts as the subscribe link and routes to onSubscribe. The
        // animated button below routes to onConfirm.
        contentTwo.setOnClickListener(v -> onVipSubscribeClick(listener, dialog, v));
        RelativeLayout colseView = view.findViewById(R.id.color_dialog_colse);
        colseView.setOnClickListener(v -> onVipCloseClick(dialog, v));

        TextView vipBottom = view.findViewById(R.id.color_vip_button);
        vipBottom.setText(R.string.share_take_vip);

        // Each axis goes 1.0 to 1.1 and back to 1.0. Both animators run together in one set whose
        // 1500 ms duration applies to both, so the button pulses evenly on both axes and repeats
        // indefinitely.
        ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(vipBottom, "scaleX", 1.0F, 1.1f, 1.0F);
        scaleXAni.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAni.setRepeatMode(ValueAnimator.INFINITE);

        ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(vipBottom, "scaleY", 1.0F, 1.1f, 1.0F);
        scaleYAni.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAni.setRepeatMode(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.playTogether(scaleXAni, scaleYAni);
        animatorSet.start();
        vipBottom.setOnClickListener(v -> onVipBottomClick(listener, dialog, v));

        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    private static void onVipCloseClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Calls the listener without a null check, so callers must pass one.
     */
    private static void onVipSubscribeClick(EmptyDialogListener listener, AlertDialog dialog, View v) {
        listener.onSubscribe();
        dialog.dismiss();
    }

    private static void onVipBottomClick(EmptyDialogListener listener, AlertDialog dialog, View v) {
        listener.onConfirm();
        dialog.dismiss();
        // The bottom-button click is reported after the dialog is dismissed.
        ReportService.reportEvent("vip_dialog_bottom_click");
    }

    /**
     * 贴纸体验弹窗
     */
    public void showStickerExperienceDialog(Context context, EmptyDialogListener listener) {

        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_sticker_experience, null);
        TextView vipBottom = view.findViewById(R.id.color_vip_button);
        // The listener is checked for null in the handler, so callers may pass null.
        vipBottom.setOnClickListener(v -> onStickerExperienceClick(listener, dialog, v));
        view.findViewById(R.id.color_dialog_colse).setOnClickListener(v -> onStickerExperienceCloseClick(dialog, v));
        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    private static void onStickerExperienceClick(EmptyDialogListener listener, AlertDialog dialog, View v) {
        if(listener != null) {
            listener.onConfirm();
        }
        dialog.dismiss();
    }

    private static void onStickerExperienceCloseClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 绑定gp弹窗
     */
    public void showBindGpDialog(Context context, EmptyDialogListener listener) {
        // This dialog is shown here first and then filled with the bind layout.
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();
        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);

        View view = LayoutInflater.from(context).inflate(R.layout.binding_gp, null);

        TextView bind_size = view.findViewById(R.id.bind_size);
        TextView bind_size1 = view.findViewById(R.id.bind_size1);
        // The free traffic for binding comes from VipManager and is formatted with its unit into
        // both size fields.
        int canBindGP = VipManager.getBindFreeFlow();
        bind_size.setText(AppUtils.formatSizeWithUnit(canBindGP));
        bind_size1.setText(AppUtils.formatSizeWithUnit(canBindGP));

        TextView gp = view.findViewById(R.id.bind_gp);


        view.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The bind button calls onConfirm when a listener exists and always dismisses. The close
        // button only dismisses.
        gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onConfirm();
                }
                dialog.dismiss();
            }
        });

        // One animator drives both scale axes through 1.0, 1.2, 1.0, 1.1 and 1.0 over 1500 ms: a
        // larger swell, then a smaller one, repeating forever.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0F, 1.2f, 1.0F, 1.1f, 1.0F);
        valueAnimator.setDuration(1500).setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat produces Float values, so this cast holds.
                Float value = (Float) animation.getAnimatedValue();
                gp.setScaleX(value);
                gp.setScaleY(value);
            }
        });
        valueAnimator.start();
        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    /***
     * 邀请码
     */
    public void showInviteCodeDialog(Context context, String inviteCode, EmptyDialogListener listener) {
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();
        ReportService.reportEvent("invite_dialog_show");
        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);

        // An AlertDialog built with no view keeps FLAG_ALT_FOCUSABLE_IM, which keeps the soft
        // keyboard from reaching an EditText added later. Clearing it, asking for a visible
        // keyboard and setting pan adjustment opens the keyboard and keeps the field on screen.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        View view = LayoutInflater.from(context).inflate(R.layout.invitation_code_dialog, null);
        EditText codeEd = view.findViewById(R.id.code_ed);
        String sizeStr = AppUtils.formatSizeWithUnit(VipManager.getBeInvitedFlow());
        // The hint string takes the formatted traffic that an invited user receives as its format
        // argument.
        codeEd.setHint(String.format(context.getString(R.string.vpn_invite_input_hint), sizeStr));
        // Prefills a known code so the user only has to submit.
        if(!TextUtils.isEmpty(inviteCode)){
            codeEd.setText(inviteCode);
        }

        view.findViewById(R.id.rl_back).setOnClickListener(v -> onInviteCloseClick(dialog, v));  //关闭弹窗

        view.findViewById(R.id.invitation_submit).setOnClickListener(v -> onInviteSubmitClick(listener, codeEd, dialog, v)); //提交邀请码

        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    private static void onInviteCloseClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Passes the raw field text to onSubmit. The dialog is dismissed only when a listener exists,
     * so with null it stays open. The submit click is reported either way.
     */
    private static void onInviteSubmitClick(EmptyDialogListener listener, EditText codeEd, AlertDialog dialog, View v) {
        if(listener != null) {
            listener.onSubmit(codeEd.getText().toString());
            dialog.dismiss();
        }
        ReportService.reportEvent("invite_dialog_submit_click");
    }

    /**
     * 流量不足弹窗
     */
    public void showInsufficientTrafficDialog(Context context, EmptyDialogListener listener) {
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);

        View view = LayoutInflater.from(context).inflate(R.layout.insufficient_traffic_dialog, null);


        view.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView msgTip = view.findViewById(R.id.msg_tip);
        // Fills the rule text with the count "1" and the formatted traffic earned for one invite.
        int count = VipManager.getInviteOneFlow();
        msgTip.setText(context.getResources().getString(R.string.vpn_invite_rule_2,
                "1", AppUtils.formatSizeWithUnit(count)));


        // The invite button maps to onConfirm and the subscribe button to onSubscribe. Both check
        // for a null listener and always dismiss.
        view.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onConfirm();
                }
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.goto_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSubscribe();
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    @SuppressLint({"StringFormatMatches", "StringFormatInvalid", "WrongConstant"})
    public void showBdGpDialog(Context context, String content, EmptyDialogListener listener) {
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_bd_gp, null);

        TextView contentOne = view.findViewById(R.id.color_content_one);
        contentOne.setText(content);

        RelativeLayout colseView = view.findViewById(R.id.color_dialog_colse);
        colseView.setOnClickListener(v -> onBdGpCloseClick(dialog, v));

        // The button label is set from code, so this layout can share view ids with the VIP dialog
        // while showing the bind text.
        TextView vipBottom = view.findViewById(R.id.color_vip_button);
        vipBottom.setText(R.string.vpn_bind);

        ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(vipBottom, "scaleX", 1.0F, 1.1f, 1.0F);
        scaleXAni.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAni.setRepeatMode(ValueAnimator.INFINITE);

        ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(vipBottom, "scaleY", 1.0F, 1.1f, 1.0F);
        scaleYAni.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAni.setRepeatMode(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.playTogether(scaleXAni, scaleYAni);
        animatorSet.start();
        vipBottom.setOnClickListener(v -> onBdGpBindClick(listener, dialog, v));

        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    private static void onBdGpCloseClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Calls the listener without a null check, so callers must pass one.
     */
    private static void onBdGpBindClick(EmptyDialogListener listener, AlertDialog dialog, View v) {
        listener.onConfirm();
        dialog.dismiss();
    }

    /**
     * vpn说明弹窗
     */
    public void showVpnInstructionsDialog(Context context, EmptyDialogListener listener) {
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);

        View view = LayoutInflater.from(context).inflate(R.layout.vpn_instructions_dialog, null);


        view.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onConfirm();
                }
                dialog.dismiss();
            }
        });

        // The dismiss listener fires on every close: back press, the close button and the invite
        // button. So onSubscribe follows onConfirm when invite is pressed, and it works as a
        // closed signal here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null) {
                    listener.onSubscribe();
                }
            }
        });


        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    /**
     * 规则说明弹窗
     */
    public void showRuleInstructionsDialog(Context context, EmptyDialogListener listener) {
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);

        View view = LayoutInflater.from(context).inflate(R.layout.rule_instructions_dialog, null);


        view.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onConfirm();
                }
                dialog.dismiss();
            }
        });

        // As in the VPN instructions dialog, onSubscribe runs after every close, including after
        // onConfirm.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null) {
                    listener.onSubscribe();
                }
            }
        });


        Window window = dialog.getWindow();
        window.setContentView(view);

        // rule3 is a format string filled with the fixed value "7". It is set after the content is
        // installed, on the same inflated view.
        String ruleStr = context.getResources().getString(R.string.rule3);
        String timeStr = "7";
        String formatStr = String.format(ruleStr, timeStr);
        TextView rule3 = view.findViewById(R.id.tv_rul3);
        rule3.setText(formatStr);
    }

    /**
     * Shows the bind guide with a close button and a confirm button. There is no animation or
     * reporting, and the listener may be null.
     */
    public void showBindGuideDialog(Context context, EmptyDialogListener listener) {
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_setting_bind_gudie, null);

        view.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onConfirm();
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setContentView(view);
    }

    /**
     * 挽留弹窗，上报的 source：
     * 1.enjoy_all_theme
     * 2.enjoy_vip_fun
     * 3.vip_sub_banner3
     * 其它内容为 -1，不上报
     */
    public void showRetainDialog(Context context, String content, EmptyDialogListener listener) {
        // Finds the source id by comparing the content with three localized strings. For example,
        // content equal to enjoy_vip_fun gives 2. Unmatched text keeps -1, and reportDialogEvent
        // then sends nothing.
        int source = -1;
        if (content.equals(context.getResources().getString(R.string.enjoy_all_theme))) {
            source = 1;
        }else if (content.equals(context.getResources().getString(R.string.enjoy_vip_fun))) {
            source = 2;
        }else if (content.equals(context.getResources().getString(R.string.vip_sub_banner3))) {
            source = 3;
        }
        Builder builder = new Builder(context);
        AlertDialog dialog = builder.create();
        dialog.show();

        //去阴影
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setPadding(AppUtils.dpToPx(25), 0, AppUtils.dpToPx(25), 0);

        View view = LayoutInflater.from(context).inflate(R.layout.retain_vpn_dialog, null);

        TextView msgTip = view.findViewById(R.id.msg_tip);
        msgTip.setText(content);
        // Copied into a final local so the anonymous click listeners can capture it.
        final int sourceId = source;
        view.findViewById(R.id.goto_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onConfirm();
                }
                dialog.dismiss();
                // The continue button calls onConfirm and reports with the source. The leave
                // button calls onSubscribe and reports its own event.
                reportDialogEvent("deltention_dialog_continue", sourceId);
            }
        });
        view.findViewById(R.id.goto_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSubscribe();
                }
                dialog.dismiss();
                reportDialogEvent("deltention_dialog_leave", sourceId);
            }
        });

        Window window = dialog.getWindow();
        window.setContentView(view);
        // The show event is sent after the content is set, with the same source as the button
        // events.
        reportDialogEvent("deltention_dialog_show", source);
    }

    /**
     * Sends the event only for a positive source, with a JSON body holding that source. Any
     * exception while building or sending is printed and not rethrown.
     */
    private void reportDialogEvent(String show, int source) {
        if(source > 0){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("source", source);
                ReportService.reportEvent(show, jsonObject);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks that each dialog maps its buttons onto. Their meaning depends on the dialog:
     * onSubscribe is the close button in the install guide, but the dismissal signal in the
     * instruction dialogs.
     */
    public interface DialogListener {
        void onConfirm();
        void onDismiss2();
        void onSubscribe();
        void onSubmit(String code);
    }

    /**
     * Empty implementations, so callers override only the callbacks a given dialog uses.
     */
    public static class EmptyDialogListener implements DialogListener {

        @Override
        public void onConfirm() {

        }
        @Override
        public void onDismiss2() {

        }
        @Override
        public void onSubscribe() {

        }

        @Override
        public void onSubmit(String code) {

        }
    }
}
