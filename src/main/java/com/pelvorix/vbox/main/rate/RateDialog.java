/*
 * Shows a full-screen overlay window with a star rating view, a fading bottom card and a hand
 * animation, then removes it about four seconds later. show() does one of two things: when overlay
 * permission is missing on API 23+, it launches FixShowRateWindowActivity; otherwise it posts
 * MSG_SHOW to a Handler on the main looper. Adding and removing the window both happen only in
 * that Handler. MSG_SHOW inflates and attaches the view, starts the animations and schedules
 * MSG_HIDE. MSG_HIDE detaches the view, unregisters the home-key receiver and clears animations.
 * The hand sequence chains animateHandIn, animateCircleTip and dismissAnimation through end
 * listeners, and animationPlayed lets it replay once.
 */
package com.pelvorix.vbox.main.rate;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.DeviceUtil;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class RateDialog {
    /**
     * Time from MSG_SHOW to the automatic MSG_HIDE, 4000 ms.
     */
    private static final long HIDE_DELAY_MS = 4000L;
    private static final int FADE_DURATION = 600;
    private static final int SCALE_DURATION = 500;
    private static final int ROTATE_DURATION = 500;
    private static final int SLIDE_DURATION = 600;

    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static RateDialog instance;
    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private View dialogView;
    private TextView tipText;
    private ImageView handImage;
    private ImageView circleTipImage;
    private ImageView triangleTipImage;
    private LinearLayout bottomCard;
    private LayoutInflater inflater;

    /**
     * True only while dialogView is attached to the window manager: set just before addView in
     * MSG_SHOW and cleared in MSG_HIDE.
     */
    private boolean isShowing = false;
    /**
     * Cleared by each MSG_SHOW and set by hide(), so hide() queues at most one MSG_HIDE per show;
     * forceHide() ignores this flag.
     */
    private boolean isHidden = true;
    /**
     * Reset on each show so that dismissAnimation replays the hand sequence exactly once before
     * stopping.
     */
    private boolean animationPlayed = false;

    /**
     * Hides the overlay when the system closes dialogs with reason "homekey". It is registered on
     * MSG_SHOW, and the first MSG_HIDE unregisters it and drops the reference.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String extra = intent.getStringExtra("reason");
                if (TextUtils.equals(extra, "homekey")) { //$NON-NLS-1$
                    hide();
                }
            }
        }
    };
    private final String reasonExtraKey = "reason"; //$NON-NLS-1$
    private final String homeKeyValue = "homekey"; //$NON-NLS-1$

    /**
     * Filter for the close-system-dialogs broadcast that the home-key receiver listens to.
     */
    IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    /**
     * Bound to the application's main looper, so inflation, WindowManager calls and animations run
     * on the UI thread whichever thread calls show() or hide().
     */
    private Handler handler = new Handler(ESApplication.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    context.registerReceiver(homeKeyReceiver, closeDialogFilter);
                    // A view is inflated only when none is attached; a repeated MSG_SHOW while
                    // showing reuses the current dialogView.
                    if (!isShowing) {
                        dialogView = inflater.inflate(R.layout.show_rate_windows, null);
                    }
                    // View references are looked up again on every show, because MSG_HIDE drops
                    // dialogView and a new inflation needs new references.
                    tipText = dialogView.findViewById(R.id.rating_dialog_2_go_gp_tip);
                    handImage = dialogView.findViewById(R.id.gp_ratehand);
                    circleTipImage = dialogView.findViewById(R.id.gp_ratecircletip);
                    triangleTipImage = dialogView.findViewById(R.id.gp_ratetritip);
                    bottomCard = dialogView.findViewById(R.id.rate_bottom_card);
                    tipText.getPaint().setFakeBoldText(true);

                    final GplayRatingStar ratingStar = dialogView.findViewById(R.id.star);
                    // First show only: mark as showing, attach the window, then start the
                    // staggered animations. The card fades in at once, the stars start at 300 ms
                    // and the hand at 400 ms.
                    if (!isShowing) {
                        isShowing = true;
                        windowManager.addView(dialogView, windowParams);

                        ratingStar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ratingStar.startAnimation();
                            }
                        }, 300L);

                        RateDialog.this.fadeIn(bottomCard);
                        animationPlayed = false;
                        handImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RateDialog.this.animateHandIn(handImage);
                            }
                        }, 400L);
                    }
                    setHidden(false);

                    // Keeps a single pending auto-hide, so another show does not extend the time.
                    // Example: a show at t=0 schedules the hide for t=4000; a show at t=1000 finds
                    // it pending, so the window still goes at t=4000.
                    if (!handler.hasMessages(MSG_HIDE)) {
                        handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
                    }
                    break;
                case MSG_HIDE:
                    if (dialogView != null && isShowing) {
                        isShowing = false;
                        // removeView is called only when the view is attached, and its exceptions
                        // are swallowed so that the cleanup below still runs.
                        if (dialogView.getParent() != null) {
                            try {
                                windowManager.removeView(dialogView);
                            } catch (Exception e) {
                            }
                        }
                        // Dropping the view makes the next MSG_SHOW inflate a fresh one.
                        dialogView = null;
                    }
                    // The null check stops a second MSG_HIDE from unregistering the receiver
                    // again.
                    if (homeKeyReceiver != null) {
                        ESApplication.getInstance().unregisterReceiver(homeKeyReceiver);
                        homeKeyReceiver = null;
                    }
                    if (handImage != null) {
                        handImage.clearAnimation();
                    }
                    if (circleTipImage != null) {
                        circleTipImage.clearAnimation();
                    }
                    if (triangleTipImage != null) {
                        triangleTipImage.clearAnimation();
                    }
                    break;
            }
        }
    };

    /**
     * Builds window parameters once: the window type comes from AppConstants, the size is full
     * screen, and the flags make it neither focusable nor touchable, so input goes to the windows
     * below.
     */
    private RateDialog() {
        context = ESApplication.getInstance();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = AppConstants.SDK_SPECIFIC_CODE;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowParams.format = 1;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls still share one instance.
     */
    public static RateDialog getInstance() {
        synchronized (RateDialog.class) {
            if (instance == null) {
                instance = new RateDialog();
            }
        }
        return instance;
    }

    /**
     * Without overlay permission on API 23+, an activity is started instead of the overlay.
     * Otherwise MSG_SHOW is posted after 400 ms.
     */
    public void show() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, FixShowRateWindowActivity.class);
                    if (Build.VERSION.SDK_INT < 21) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    // NEW_TASK is needed because context is the application, not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }, 1L);
        } else {
            handler.sendEmptyMessageDelayed(MSG_SHOW, 400L);
        }
    }

    /**
     * Marks the dialog hidden right away, so repeated calls, such as from the home-key receiver,
     * queue only one MSG_HIDE.
     */
    public void hide() {
        if (!isHidden) {
            handler.sendEmptyMessage(MSG_HIDE);
            setHidden(true);
        }
    }

    /**
     * Always queues MSG_HIDE and leaves isHidden unchanged.
     */
    public void forceHide() {
        handler.sendEmptyMessage(MSG_HIDE);
    }

    private void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    /**
     * Fades the view from alpha 0 to 1 over 600 ms.
     */
    private void fadeIn(View view) {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f); //$NON-NLS-1$
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(fadeAnim);
        animSet.setDuration((long) FADE_DURATION);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
            }
        });
        animSet.start();
    }

    /**
     * Makes the hand visible, then over 500 ms moves it 3 px down and tilts it 10 degrees on X and
     * -10 on Y. Each run starts translationY from 0, which returns the hand to its start after
     * dismissAnimation has moved it. When it ends, the circle and triangle tips appear and the
     * circle pulse starts.
     */
    private void animateHandIn(final View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", 0.0f, (float) 3); //$NON-NLS-1$
        ObjectAnimator rotateX = ObjectAnimator.ofFloat(view, "rotationX", 0.0f, (float) 10); //$NON-NLS-1$
        ObjectAnimator rotateY = ObjectAnimator.ofFloat(view, "rotationY", 0.0f, (float) -10); //$NON-NLS-1$
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(translateY, rotateX, rotateY);
        animSet.setDuration((long) SCALE_DURATION);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                circleTipImage.setVisibility(View.VISIBLE);
                triangleTipImage.setVisibility(View.VISIBLE);
                view.clearAnimation();
                animateCircleTip(circleTipImage);
            }
        });
        animSet.start();
    }

    /**
     * Fades the circle out while scaling it to 1.5x over 500 ms, then hands off to
     * dismissAnimation for the hand and triangle.
     */
    @SuppressLint("NewApi")
    private void animateCircleTip(final View view) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.5f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.5f);
        if (DeviceUtil.isNewApiAvailable()) {
            // When DeviceUtil allows it, the pivot is a quarter of the size (>> 2 divides by 4);
            // for example, an 80 px wide view gets pivot X 20.
            view.setPivotX(view.getWidth() >> 2);
            view.setPivotY(view.getHeight() >> 2);
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
        animSet.setDuration((long) ROTATE_DURATION);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                view.clearAnimation();
                dismissAnimation(handImage, triangleTipImage);
            }
        });
        animSet.start();
    }

    /**
     * Slides the hand up and fades it over 600 ms, and moves the triangle half as far while fading
     * it over 300 ms.
     */
    private void dismissAnimation(final View slideView, final View fadeView) {
        int cardHeight = AppUtils.dpToPx(200);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Distance is the screen height minus 200 dp. Example: with a 1920 px screen and 3x
        // density, 200 dp is 600 px, giving 1320; the hand moves to -1320 and the triangle to
        // -660.
        int distance = screenHeight - cardHeight;
        ObjectAnimator alphaUp = ObjectAnimator.ofFloat(slideView, "alpha", 1.0f, 0.0f);
        ValueAnimator transUp = ObjectAnimator.ofObject(slideView, "translationY", new IntEvaluator(), 0, -distance);
        ObjectAnimator alphaDown = ObjectAnimator.ofFloat(fadeView, "alpha", 1.0f, 0.0f);
        ValueAnimator transDown = ObjectAnimator.ofObject(fadeView, "translationY", new IntEvaluator(), 0, (-distance) / 2);

        alphaDown.setDuration(300L);
        transDown.setDuration(300L);
        alphaUp.setDuration(SLIDE_DURATION);
        transUp.setDuration(SLIDE_DURATION);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(alphaUp, transUp, alphaDown, transDown);
        animSet.start();

        // On end, when DeviceUtil allows it, hand alpha is restored and animateHandIn runs once
        // more. The second pass stops here because animationPlayed is then true.
        animSet.addListener(new AnimatorListenerAdapter() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animator animator) {
                if (DeviceUtil.isNewApiAvailable()) {
                    slideView.clearAnimation();
                    fadeView.clearAnimation();
                    if (!animationPlayed) {
                        slideView.setAlpha(1.0f);
                        animateHandIn(handImage);
                        animationPlayed = true;
                    }
                }
            }
        });
    }
}
