/*
 * Adds interactive effects to a hosted chat screen: it finds the conversation ListView by resource
 * name, watches it for new rows or scrolls to the bottom, and inspects the text of visible rows. A
 * caption that holds the link prefix and ends in one of three four-digit codes starts a
 * full-screen frame animation with sound. A message text with a trigger launches a pool of flying
 * text views instead. The float menu sends one of three GIF files from external storage, with a
 * caption built from the same prefix and code, by invoking the activity's onActivityResult through
 * reflection. The shared gifRunning flag gates sending, type-two effects and flying text, and is
 * cleared by animation end callbacks or reset. attachListeners has to run once the activity's
 * views exist, since the other paths read the listView it finds.
 */
package com.pelvorix.vbox.main.client.assistant;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.helper.assistant.ClickWrapper;
import com.pelvorix.vbox.helper.assistant.ScrollListenerWrapper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ReflectUtils;
import com.pelvorix.vbox.helper.utils.ThemeUtils;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.client.assistant.banner.BannerResources;
import com.pelvorix.vbox.main.client.assistant.floatmenu.FloatMenu2;
import com.pelvorix.vbox.main.client.assistant.floatmenu.FloatMenuView;
import com.pelvorix.vbox.main.client.assistant.framesurfaceview.FrameSurfaceView;
import com.pelvorix.vbox.main.client.assistant.theme.AssistantSettings;
import com.pelvorix.vbox.main.client.assistant.theme.BaseThemer;
import com.pelvorix.vbox.main.client.assistant.view.ScratchViewLayout;
import com.pelvorix.vbox.main.client.assistant.view.ViewShaker;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.bellevo.ui.statistics.ReportService;
import com.bellevo.ui.task.CommonUtils;

import dgb.token.TokenProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 对话界面互动效果(Gif，粒子)
 */
public class ConversationAssistant {

    private final String typeOneCode = "1001";
    private final String typeTwoCode = "1002";
    private final String typeTwoSubCode = "10021";
    private final String typeThreeCode = "1003";
    /**
     * A, B or C, chosen once in the constructor; it picks the caption strings and the letter put
     * before the code in the link.
     */
    private final String testType;
    /**
     * Set while a frame animation or a flying-text round is playing; sendSticker, type-two effects
     * and showFlyingText return early while it is true.
     */
    private boolean gifRunning;
    private ScratchViewLayout scratchLayout;
    private ListView listView = null;
    private String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Activity activity;
    /**
     * Adapter count last seen; checkNewMessage reacts only when the count grows past it (or
     * differs after a bottom-button click), so one added row is handled once.
     */
    private int lastCount = -1;
    private String token;
    private MediaPlayer mediaPlayer;
    private FloatMenu2 floatMenu;
    private FloatingAssistant helper = new FloatingAssistant();
    /**
     * Default link prefix; captions must contain it to trigger effects, and the constructor swaps
     * in VipManager's value when that is non-empty.
     */
    private String linkPrefix = "https://links.example/";
    /**
     * Pool of 25 flying text items made on the first flying-text round and reused until reset
     * empties it.
     */
    private List<FlyingTextItem> flyingItems = new ArrayList<>();
    private ViewGroup conversationLayout;
    /**
     * Newest frame animation view; finishing surfaces compare against it so that only the latest
     * one clears gifRunning.
     */
    private FrameSurfaceView frameSurface;

    /**
     * The token must have at least three characters unless a stored test type exists, because
     * resolveTestType reads its third character. The MediaPlayer made here is released and
     * replaced on the first playSound.
     */
    public ConversationAssistant(Activity activity) {
        this.activity = activity;
        token = TokenProvider.getToken(ProcessManager.get().getContext());
        testType = resolveTestType(token);
        mediaPlayer = new MediaPlayer();
        EsLog.e("findUnreadTextIndex", "token====" + token + "    testType====" + testType);
        String prefix = VipManager.getMagicStickerUrl();
        if (!TextUtils.isEmpty(prefix)) {
            linkPrefix = prefix;
        }
    }

    /**
     * Looks up the conversation layout by resource name, keeps it in conversationLayout, and
     * returns its first direct ListView child. It returns null when either is missing, and only
     * direct children are searched.
     */
    private View findConversationListView(Activity activity) {
        conversationLayout = activity.findViewById(
                BaseThemer.findIdByName(activity, "conversation_layout"));

        if (conversationLayout != null) {
            int childCount = conversationLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = conversationLayout.getChildAt(i);
                if (child instanceof ListView) {
                    return conversationLayout.getChildAt(i);
                }
            }
        }

        return null;
    }

    /**
     * The list is found once and cached; when no list is found nothing is hooked. The posted work
     * runs after the list has laid out, so its visible positions and child views are valid when
     * read.
     */
    public void attachListeners() {
        if (listView == null) {
            listView = (ListView) findConversationListView(activity);
        }
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // The baseline count is taken here, so rows already present are not treated as
                    // new by checkNewMessage.
                    lastCount = listView.getAdapter().getCount();
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    // Needs at least two visible rows. Scans the visible rows for a marker item
                    // whose text contains remote_jid=null, then tries the caption of each later
                    // visible row; the first row that plays an effect shows the guide and ends the
                    // scan. Example: with rows 5..9 visible and the marker at 6, children 2, 3 and
                    // 4 (rows 7, 8, 9) are tried.
                    if (firstVisiblePosition < lastVisiblePosition) {
                        EsLog.e("findUnreadTextIndex", " firstVisiblePosition ==" + firstVisiblePosition + " lastVisiblePosition===" + lastVisiblePosition);
                        int unreadPostion = -1;
                        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                            Object item = null;
                            if (i < listView.getAdapter().getCount()) {
                                item = listView.getAdapter().getItem(i);
                            }
                            if (item != null) {
                                EsLog.e("findUnreadTextIndex", "Object  " + item.toString());
                                if (item.toString().contains("remote_jid=null")) {
                                    EsLog.e("findUnreadTextIndex", "unreadPostion  " + i);
                                    unreadPostion = i;
                                }
                                if (unreadPostion != -1 && i > unreadPostion && i <= listView.getAdapter().getCount()) {
                                    // The adapter position becomes a child index by subtracting
                                    // the first visible position, since ListView children cover
                                    // only the visible rows.
                                    if (handleCaptionAt(i - firstVisiblePosition)) {
                                        maybeShowGuide();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Every later adapter change runs the new-message check. A further observer is
                    // registered on each call of attachListeners.
                    listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            checkNewMessage("onChanged");
                        }

                        @Override
                        public void onInvalidated() {
                            super.onInvalidated();
                        }
                    });
                }
            });
            // Reads the list's current private scroll listener by reflection and passes it to the
            // wrapper along with the new idle check.
            AbsListView.OnScrollListener mOnScrollListener = (AbsListView.OnScrollListener) ReflectUtils.on(listView).get("mOnScrollListener");
            listView.setOnScrollListener(new ScrollListenerWrapper(mOnScrollListener) {
                @Override
                public void onPreScrollStateChanged(AbsListView l, int scrollState) {
                    // A new message is checked for only when scrolling stops with the last row
                    // fully shown.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (isAtBottom(listView)) {
                            checkNewMessage("mOnScrollListener");
                        }
                    }
                }
            });
            final View bottomBtn = activity.findViewById(BaseThemer.findIdByName(activity, "scroll_bottom"));
            if (bottomBtn != null) {
                final View.OnClickListener preListener = ThemeUtils.getOnClickListener(bottomBtn);
                // The instanceof test keeps a repeated attachListeners call from wrapping an
                // already wrapped listener. If the button has no listener, nothing is hooked.
                if (preListener != null && !(preListener instanceof ClickWrapper)) {
                    bottomBtn.setOnClickListener(new ClickWrapper(preListener) {
                        @Override
                        public void onPostClick(View v) {
                            // The check waits 500 ms, giving the original click handling time to
                            // move the list before positions and count are read.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkNewMessage("bottom_click");
                                }
                            }, 500);

                            EsLog.d("scroll_bottom", "btn clicked: ");
                        }
                    });
                }
            }
        }
    }


    /**
     * Reacts when the last adapter row is visible and the count grew, or when the bottom button
     * was clicked and the count changed. Example: lastCount 10, count 11, last visible 10 passes.
     * Count 11 with last visible 8 does not, and lastCount stays 10, so a later scroll to the
     * bottom still catches the row.
     */
    private void checkNewMessage(String type) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        int count = listView.getAdapter().getCount();
        EsLog.e("findUnreadTextIndex", "have new msg1  " + type + " lastCount=== "
                + lastCount + "count===" + count + "  fc:" + firstVisiblePosition + "  lc:" + lastVisiblePosition);

        if ((lastVisiblePosition == (count - 1) && count > lastCount)
                || (("bottom_click").equals(type) && lastCount != count)) {
            // Recorded before the row is inspected so the same count is not handled twice.
            lastCount = count;
            EsLog.e("findUnreadTextIndex", "have new msg  " + type + " lastCount=== " + lastCount + "count===" + count);
            Object itemAtCount = listView.getAdapter().getItem(count - 1);
            // Only rows whose string form contains from_me=false are handled. Both the sticker and
            // the caption paths run on the last visible child, and an item whose text contains
            // media_wa_type=13 also leads to the guide.
            if (itemAtCount != null && itemAtCount.toString().contains("from_me=false")) {
                boolean stickerPlaying = handleStickerAt(lastVisiblePosition - firstVisiblePosition);
                boolean memeMama = handleCaptionAt(lastVisiblePosition - firstVisiblePosition);
                if (stickerPlaying || memeMama || itemAtCount.toString().contains("media_wa_type=13")) {
                    maybeShowGuide();
                }
            }
        }
    }


    /**
     * Returns false when the consent (floatViewGranted) is missing, the row or its visible caption is missing, or
     * the text lacks linkPrefix or a known code. Returns true only when an effect was requested.
     */
    private boolean handleCaptionAt(int i) {
        if (!AssistantSettings.floatViewGranted) return false;
        View childAt = listView.getChildAt(i);
        EsLog.e("findUnreadTextIndex", " childAt is ==" + childAt + " i===" + i);
        if (childAt != null && childAt instanceof ViewGroup) {
            View caption = ((ViewGroup) childAt).findViewById(BaseThemer.findIdByName(activity, "caption"));
            if (caption != null && caption instanceof TextView) {
                TextView textView = (TextView) caption;
                EsLog.e("findUnreadTextIndex", "caption_text:" + textView.getText());
                if (caption.getVisibility() == View.VISIBLE) {
                    CharSequence text = textView.getText();
                    String s = text.toString();
                    if (!TextUtils.isEmpty(s) && s.contains(linkPrefix)) {
                        // The code is the last four characters. A caption made by buildCaption
                        // ends in a letter plus code, so prefix + "b1002" yields "1002".
                        String code = s.substring(s.length() - 4, s.length());
                        if (!TextUtils.isEmpty(code)) {
                            EsLog.e("findUnreadTextIndex", "showviwe" + code);
                            // Any other four-character ending returns false without playing
                            // anything.
                            if (code.equals(typeOneCode) || code.equals(typeTwoCode) || code.equals(typeThreeCode)) {
                                playEffect(code);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Used only when stickerMode is "sticker". The text must contain a trigger, and the flying text
     * goes into action_bar_root.
     */
    private boolean handleStickerAt(int i) {
        // Returns true once the flying text is handed to action_bar_root, even if showFlyingText
        // then returns early because an effect is running.
        if (!AssistantSettings.stickerMode.equals("sticker")) return false;
        View childAt = listView.getChildAt(i);
        if (childAt instanceof ViewGroup) {
            View caption = ((ViewGroup) childAt).findViewById(BaseThemer.findIdByName(activity, "message_text"));
            EsLog.e("findUnreadTextIndex", "find caption_text:" + caption);
            if (caption instanceof TextView) {
                TextView textView = (TextView) caption;
                EsLog.e("findUnreadTextIndex", "caption_text:" + textView.getText());
                if (caption.getVisibility() == View.VISIBLE) {
                    CharSequence text = textView.getText();
                    String s = text.toString();
                    if (TextUtils.isEmpty(s) || !WaTextUtils.containsTrigger(text.toString())) {
                        return false;
                    }
                    // The flying views go into the activity's action_bar_root, not into the list
                    // row.
                    int res = BaseThemer.findIdByName(activity, "action_bar_root");
                    ViewGroup viewById = (ViewGroup) activity.findViewById(res);
                    if (viewById != null) {
                        showFlyingText(viewById, text);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the adapter's last position is visible and that row's bottom edge fits within
     * the list height. Example: with height 1500, a bottom of 1500 counts, while 1520 means the
     * row is cut off.
     */
    public boolean isAtBottom(AbsListView listView) {
        boolean atBottom = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {

            //Get the last element of the list
            View lastChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());

            //Check if the last view is visible
            if (lastChildView != null && listView.getHeight() >= lastChildView.getBottom())
                atBottom = true;

        }

        return atBottom;
    }

    /**
     * Clears any leftover scratch layout, then plays only if the float switch is on. Type two is
     * skipped while another effect runs and picks its frame set from shake mode. Types one and
     * three start even over a running effect, replacing frameSurface.
     */
    private void playEffect(final String code) {
        removeScratchLayout();
        if (!AssistantSettings.floatViewOpen)    //关闭粒子 则不播放
            return;
        if (code.equals(typeOneCode)) {
            gifRunning = true;
            playFrameAnimation(BannerResources.heartFrames, code);
        } else if (code.equals(typeTwoCode)) {
            if (gifRunning) return;
            gifRunning = true;
            if (helper.isShakeMode()) {
                playFrameAnimation(BannerResources.tomatoFrames, code);
            } else {
                playFrameAnimation(BannerResources.tomatoFramesAlt, code);
            }
        } else if (code.equals(typeThreeCode)) {
            gifRunning = true;
            playFrameAnimation(BannerResources.laughFrames, code);
        }

    }

    /**
     * Adds a full-width surface to the decor view sized width by width*5/3 (1080 wide gives 1800
     * tall), feeds it the frame ids and starts it. Both callbacks switch to the UI thread before
     * touching views or sound.
     */
    private void playFrameAnimation(final List<Integer> bitmapIds, final String code) {
        WindowManager wm = (WindowManager) ProcessManager.get().getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        frameSurface = new FrameSurfaceView(ProcessManager.get().getContext());
        final FrameSurfaceView surface = frameSurface;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width * 5 / 3);
        frameSurface.setLayoutParams(layoutParams);
        ViewGroup decorViewVp = (ViewGroup) activity.getWindow().getDecorView();
        if (decorViewVp != null) decorViewVp.addView(frameSurface);
        frameSurface.setBitmapIds(bitmapIds);
        frameSurface.setAnimationCallBack(new FrameSurfaceView.AnimationCallBack() {
            @Override
            public void onStart() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playSound(code);
                        // For type two in shake mode, the decor view shakes once the one-second
                        // timer ends; a repeat count of 1 makes the shake run twice.
                        if (code.equals(typeTwoCode) && helper.isShakeMode()) {
                            new CountDownTimer(1000, 100) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    if (code.equals(typeTwoCode)) {
                                        ObjectAnimator objectAnimator = ViewShaker.shake(activity.getWindow().getDecorView());
                                        objectAnimator.setRepeatCount(1);
                                        objectAnimator.start();
                                    }
                                }
                            }.start();
                        }
                    }
                });

            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An older surface finishing while a newer one plays leaves gifRunning
                        // set.
                        if (surface == frameSurface) gifRunning = false;
                        // The surface leaves the view it was added to.
                        if (surface.getParent() != null) {
                            ((ViewGroup) surface.getParent()).removeView(surface);
                        }
                        // Only type two leaves a scratch layout over the screen after finishing.
                        if (code.equals(typeTwoCode)) {
                            showScratchLayout();
                            helper.onTomatoFinished();
                        }
                        stopSound();
                        ReportService.reportEvent("conversion_super_play_success");
                    }
                });

            }
        });
        frameSurface.setRepeatTimes(0);
        frameSurface.start();
    }

    /**
     * Adds a new scratch layout to the decor view at the same size as the frame surface. The field
     * keeps only the newest one, which is the one removeScratchLayout later takes off.
     */
    public void showScratchLayout() {
        WindowManager wm = (WindowManager) ProcessManager.get().getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        scratchLayout = new ScratchViewLayout(ProcessManager.get().getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width * 5 / 3);
        scratchLayout.setLayoutParams(layoutParams);
        ViewGroup decorViewVp = (ViewGroup) activity.getWindow().getDecorView();
        if (decorViewVp != null) decorViewVp.addView(scratchLayout);
    }

    private void removeScratchLayout() {
        ViewGroup decorViewVp = (ViewGroup) activity.getWindow().getDecorView();
        if (scratchLayout != null && decorViewVp != null) {
            decorViewVp.removeView(scratchLayout);
        }
    }

    /**
     * Builds the menu only when none exists, and any exception while building leaves floatMenu
     * null. The show event is reported on every call, even when a menu is already up.
     */
    public void showFloatMenu(final Activity activity, final boolean showGuide) {
        if (floatMenu == null) {
            try {
                floatMenu = new FloatMenu2.Builder()
                        .setActivity(activity)
                        .setIcon(BitmapFactory.decodeResource(ProcessManager.get().getContext().getResources(), R.drawable.floatmenu))
                        .setDraggable(true)
                        .setBackgroundColor(0xffe4e3e1)
                        .setBackground(ProcessManager.get().getContext().getResources().getDrawable(R.drawable.float_menu_bg))
                        .setItems(BannerResources.getMenuItems())
                        .setLayoutStyle(1)
                        .setExpanded(false)
                        .setShowGuide(showGuide)
                        .build(
                                new FloatMenuView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int index, String text) {
                                        // Positions 2 and 3 both send type 1003. Any other index
                                        // leaves an empty id, which sendSticker turns into
                                        // laughing.gif and the else branch of buildCaption.
                                        String typeId = "";
                                        if (0 == index) {
                                            typeId = "1001";
                                        } else if (1 == index) {
                                            typeId = "1002";
                                        } else if (2 == index) {
                                            typeId = "1003";
                                        } else if (3 == index) {
                                            typeId = "1003";
                                        }
                                        // Picking an item turns the float switch on and persists
                                        // it, so the effect for the sent item is allowed to play.
                                        if (!AssistantSettings.floatViewOpen) {
                                            // Broadcast that the super-show float was turned on
                                            Intent i = new Intent("ACTION_ASSISTANT_AUTO_FLOAT_SUPER_SHOW_OPEN");
                                            activity.sendBroadcast(i);
                                            PreferenceHelper.getInstance().putBoolean("flotview_switch", true);
                                            AssistantSettings.floatViewOpen = true;
                                        }
                                        sendSticker(typeId);
                                        removeScratchLayout();
                                        // A guide menu is replaced by a normal one after the first
                                        // pick.
                                        if (showGuide) {
                                            dismissFloatMenu();
                                            showFloatMenu(ConversationAssistant.this.activity, false);
                                        }
                                    }

                                    @Override
                                    public void onClose() {

                                    }
                                })
                        ;
                floatMenu.show();
                floatMenu.setCallback(new FloatMenu2.Callback() {
                    @Override
                    public void onToggle(boolean show) {
                        if (show) {
                            ReportService.reportEvent("conversion_super_click");
                            ReportService.reportEvent("conversion_super_choose_show");
                            if (showGuide) {
                                ReportService.reportEvent("super_show_guide_click");
                            }
                        }
                    }

                    @Override
                    public void onDelete() {
                        // Deleting turns the switch off, persists it and broadcasts the change;
                        // the field is cleared so the next showFloatMenu call builds a fresh menu.
                        AssistantSettings.floatViewOpen = false;
                        ReportService.reportEvent("conversion_super_delete");
                        // Broadcast that the super-show float was removed
                        Intent i = new Intent("ACTION_ASSISTANT_AUTO_FLOAT_SUPER_SHOW_DELETE");
                        activity.sendBroadcast(i);
                        PreferenceHelper.getInstance().putBoolean("flotview_switch", false);
                        if (!AssistantSettings.floatViewOpen) {
                            helper.onFloatDeleted();
                        }
                        floatMenu = null;
                    }

                    @Override
                    public void onDismiss() {
                        floatMenu = null;
                    }
                });
            } catch (Exception e) {

            }
        }
        ReportService.reportEvent("conversion_super_show");
    }

    /**
     * Clears the field even when no menu exists, so showFloatMenu will build a new one.
     */
    public void dismissFloatMenu() {
        if (floatMenu != null)
            floatMenu.dismiss();
        floatMenu = null;
    }

    /**
     * Does nothing while an effect runs. Without storage permission it only requests it on Android
     * 6 and later and sends nothing, so the user has to pick again. If the GIF is not on storage
     * it is copied from assets, again without sending, so a first pick may only prepare the file.
     */
    private void sendSticker(String typeId) {
        if (gifRunning) return;
        boolean b = PermissionChecker.hasStoragePermission();
        if (!b) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(storagePermissions, 111);
            }

        } else {
            String name = getGifFileName(typeId);
            String path = Environment.getExternalStorageDirectory() + "/wamp4/" + name;
            File file = new File(path);
            if (file.exists()) {
                Intent data = new Intent();
                data.putExtra("file_path", path);
                data.putExtra("provider", 1);
                ArrayList<String> arrayList = new ArrayList<>();
                data.putExtra("mentions", arrayList);
                data.putExtra("caption", buildCaption(typeId));
                data.putExtra("clear_message_after_send", false);
                try {
                    // The activity's own onActivityResult is called with the file path and caption
                    // as if a result had come back. getDeclaredMethod finds it only when the
                    // activity's exact class declares it. On any reflection failure the trace is
                    // printed and the effect still plays.
                    Method method = activity.getClass().getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    method.invoke(activity, 25, Activity.RESULT_OK, data);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // The matching effect also plays on this side after the send.
                playEffect(typeId);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", "" + typeId);
                    ReportService.reportEvent("conversion_super_choose_click", jsonObject);
                    ReportService.reportEvent("conversion_super_send_finish");
                } catch (Exception e) {

                }


            } else {
                String toPath = Environment.getExternalStorageDirectory() + "/wamp4/" + name;
                AssetCopier.copyAsset(ProcessManager.get().getContext(), "wamp4/" + name, toPath);
            }
        }
    }

    /**
     * The caption text comes from a string resource picked by code and test type, followed by a
     * space and a link made of the prefix, the lowercase test letter and the code. Type 1002 uses
     * the _three strings, and 1003 or anything else uses the _two strings. Example: test type B
     * with 1003 gives super_show_b_two's text, then prefix + "b1003", and the receiving side reads
     * the trailing 1003.
     */
    private String buildCaption(String typeId) {
        Context context = ProcessManager.get().getContext();
        final int stringResId;
        if (typeOneCode.equals(typeId)) {
            if (testType.equals("A")) {
                stringResId = R.string.super_show_a_one;
            } else if (testType.equals("B")) {
                stringResId = R.string.super_show_b_one;
            } else {
                stringResId = R.string.super_show_c_one;
            }
        } else if (typeTwoCode.equals(typeId)) {
            if (testType.equals("A")) {
                stringResId = R.string.super_show_a_three;
            } else if (testType.equals("B")) {
                stringResId = R.string.super_show_b_three;
            } else {
                stringResId = R.string.super_show_c_three;
            }
        } else {
            if (testType.equals("A")) {
                stringResId = R.string.super_show_a_two;
            } else if (testType.equals("B")) {
                stringResId = R.string.super_show_b_two;
            } else {
                stringResId = R.string.super_show_c_two;
            }
        }

        String link;
        if (testType.equals("A")) {
            link = linkPrefix + "a" + typeId;
        } else if (testType.equals("B")) {
            link = linkPrefix + "b" + typeId;
        } else {
            link = linkPrefix + "c" + typeId;
        }

        return context.getString(stringResId) + " " + link;
    }

    /**
     * Any id other than 1001 or 1002 maps to laughing.gif, the same file the menu's last two items
     * send.
     */
    private String getGifFileName(String typeId) {
        String gitFileName;
        if (typeOneCode.equals(typeId)) {
            gitFileName = "heartburs.gif";

        } else if (typeTwoCode.equals(typeId)) {
            gitFileName = "tomato.gif";

        } else {
            gitFileName = "laughing.gif";
        }
        return gitFileName;
    }

    private void playSound(String typeId) {
        // 1001 and 1002 have their own sounds, and any other id uses the laughing sound.
        int soundRes;
        if (typeOneCode.equals(typeId)) {
            soundRes = R.raw.heartbl;

        } else if (typeTwoCode.equals(typeId)) {
            soundRes = R.raw.tomato;

        } else {
            soundRes = R.raw.laughing;
        }
        // The old player is released and replaced by a new one for every sound. create returns
        // null when the resource cannot be loaded, and then no sound plays.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(ProcessManager.get().getContext(), soundRes);
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        mediaPlayer.setLooping(false);
    }

    /**
     * Stops only a player that is playing; the player is not released here, because playSound
     * releases it before the next sound.
     */
    public void stopSound() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    /**
     * Clears the scratch layout, then returns while an effect runs, when the text has no trigger,
     * or when nothing is left after splitting. The first round creates 25 items, and later rounds
     * reuse the pool and only change the text. gifRunning clears when the item at index 20 ends
     * its fall, whatever the others are doing.
     */
    public void showFlyingText(ViewGroup viewGroup, CharSequence sequence) {
        removeScratchLayout();
        EsLog.d("makeDropDownViewNew", " gif run:" + gifRunning);
        if (gifRunning) return;
        boolean contain = WaTextUtils.containsTrigger(sequence.toString());
        EsLog.e("WAConversion", "contain:" + contain);
        if (!contain) return;

        CharSequence splitResult = WaTextUtils.splitTrigger(sequence.toString());
        EsLog.e("WAConversion", "splitResult:" + splitResult);
        if (splitResult.toString().length() == 0) return;

        gifRunning = true;
        boolean isCreate = flyingItems.size() == 0;
        int totalCount = isCreate ? 25 : flyingItems.size();
        // Items whose view is still falling from the previous round are skipped by animate.
        for (int i = 0; i < totalCount; i++) {
            FlyingTextItem item;
            if (isCreate) {
                item = new FlyingTextItem(findSetTextMethod(viewGroup), viewGroup, createTextView(viewGroup));
                if (i == 20) {
                    item.setEndCallback(new FlyingTextItem.AnimationEndCallback() {
                        @Override
                        public void onEnd() {
                            gifRunning = false;
                        }
                    });
                }
                flyingItems.add(item);
            } else {
                item = flyingItems.get(i);
            }

            item.setText(splitResult);
            item.animate();
        }

    }

    /**
     * Below Android 6 the hosted app's emoji label class is loaded through the container's class
     * loader and built with its context. Otherwise, or when the class is not found, a plain
     * TextView is returned.
     */
    private TextView createTextView(View viewGroup) {
        TextView textView = new TextView(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            try {
                Class<?> emojiClass = viewGroup.getClass().getClassLoader().loadClass("com.whatsapp.TextEmojiLabel");
                textView = (TextView) ReflectUtils.on(emojiClass).create(new Object[]{viewGroup.getContext()}).get();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        return textView;
    }

    /**
     * Returns null on Android 6 and later or when the class is missing; setText then falls back to
     * TextView.setText.
     */
    private Method findSetTextMethod(View viewGroup) {
        Method setTextMethod = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class<?> emojiClass = viewGroup.getClass().getClassLoader().loadClass("com.whatsapp.TextEmojiLabel");
                Method[] methods = emojiClass.getDeclaredMethods();
                // The last method taking (CharSequence, List) wins
                for (Method method : methods) {
                    Class<?>[] types = method.getParameterTypes();
                    if (types != null && types.length == 2 && types[0] == CharSequence.class) {
                        if (types[1] == List.class) {
                            setTextMethod = method;
                            setTextMethod.setAccessible(true);
                        }
                    }
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return setTextMethod;
    }

    /**
     * Recycles every pooled item and empties the pool, so the next flying-text round builds 25 new
     * ones. gifRunning is cleared even if an animation is still under way.
     */
    public void reset() {

        if (flyingItems.size() != 0) {
            for (FlyingTextItem item : flyingItems) {
                item.recycle();
            }
            flyingItems.clear();
        }
        gifRunning = false;
    }


    /**
     * With the switch on, the helper is told an effect arrived. Otherwise the guide menu appears
     * only when the helper allows it and no menu is showing, and that display is recorded.
     */
    private void maybeShowGuide() {
        if (AssistantSettings.floatViewOpen) {
            helper.onEffectReceived();
        } else if (helper.shouldShowGuide() && floatMenu == null) {
            showFloatMenu(activity, true);
            helper.markGuideShown();
            helper.increaseGuideCount();
            ReportService.reportEvent("super_show_guide_show");
        }
    }

    /**
     * A non-empty value saved under the test-mode preference wins. Otherwise the bytes of the
     * token's third character are summed: 65 to 85 gives A, 97 to 117 gives B, and anything else
     * gives C. Example: a third character 'C' is byte 67, so A; 'z' is 122, so C. A non-ASCII
     * character becomes several bytes in the default charset, so its sum can land in any range.
     */
    public String resolveTestType(String token) {
        Context context = ProcessManager.get().getContext();
        String testType = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE).getString("KEY_SUPPER_URL_TEST_CURRENT", "");
        if (!TextUtils.isEmpty(testType)) return testType;
        testType = "C";
        // Throws when the token is shorter than three characters.
        String typeKey = token.substring(2, 3);
        byte[] bytes = typeKey.getBytes();
        int total = 0;
        for (int i = 0; i < bytes.length; i++) {
            total += bytes[i];
        }
        if (total >= 65 && total <= 85) {
            testType = "A";
        } else if (total >= 97 && total <= 117) {
            testType = "B";
        }
        return testType;
    }

    /**
     * Public entry to the same caption text that sendSticker attaches.
     */
    public String getCaption(String typeId) {
        return buildCaption(typeId);
    }


    /**
     * One flying text view, the container it falls in and an optional reflective setText method.
     * The item is reused across rounds until recycle drops its references.
     */
    private static class FlyingTextItem {
        private Method setTextMethod;
        private ViewGroup container;
        private TextView textView;
        private AnimationEndCallback endCallback;

        private FlyingTextItem(Method setTextMethod, ViewGroup container, TextView textView) {
            this.setTextMethod = setTextMethod;
            this.container = container;
            this.textView = textView;

        }

        /**
         * Makes a separate item from the given parts and leaves this one unchanged.
         */
        public FlyingTextItem newInstance(Method findSetTextMethod, ViewGroup viewGroup, TextView createTextView) {
            return new FlyingTextItem(findSetTextMethod, viewGroup, createTextView);
        }

        public void setEndCallback(AnimationEndCallback endCallback) {
            this.endCallback = endCallback;
        }


        /**
         * Uses the emoji label's two-argument method with a null list when the view is that label
         * and the method was found. It falls back to plain setText if that call throws.
         */
        public void setText(CharSequence text) {
            if (textView == null) {
                EsLog.e("WAConversion", "text view is null");
                return;
            }
            if (textView.getClass().getSimpleName().contains("TextEmojiLabel") && setTextMethod != null) {
                try {
                    setTextMethod.invoke(textView, text, null);
                } catch (Exception e) {
                    EsLog.e("WAConversion", "wa text set text error");
                    textView.setText(text);
                }

            } else {

                textView.setText(text);
            }

        }

        @SuppressLint("ResourceAsColor")
        public void animate() {
            // Skips views still attached or animating, so a reused item does not start a second
            // fall while its first one is under way.
            if (textView == null
                    || textView.getParent() != null
                    || textView.getAnimation() != null) return;
            Context context = container.getContext();
            double random = Math.random();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(100, 100);
            textView.setTextSize(26);
            textView.setLayoutParams(layoutParams);
            // A transparent background, then given alpha 245.
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.getBackground().setAlpha(245);

            // The fall starts above the screen at a random height of up to 2.5 screen widths plus
            // the view's height, and ends just below the bottom. Duration is that distance in
            // pixels plus 2000 ms. Example: width 1080, random 0.4, screen height 1920, and a view
            // not yet laid out (height 0) give start -1080, end 1920 and a duration of 5000 ms.
            int dx = (int) -(2.5 * random * (double) CommonUtils.getScreenWidth(context) + (double) textView.getHeight());
            int dx1 = CommonUtils.getScreenHeight(context) + textView.getHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "y", dx, dx1);
            animator.setInterpolator(new LinearInterpolator());
            long duration = dx1 - dx + 2000;
            animator.setDuration(duration);
            // At the end the view leaves the container, which lets animate run again for this item
            // next round, and the callback fires if one is set.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (container != null) container.removeView(textView);
                    if (endCallback != null) endCallback.onEnd();
                }
            });
            animator.start();

            // Horizontal drift runs between two random x positions across the screen width over
            // the same duration, so the view moves diagonally.
            dx = (int) (Math.random() * (double) CommonUtils.getScreenWidth(context));
            int dx2 = (int) (Math.random() * (double) CommonUtils.getScreenWidth(context));
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(textView, "x", dx, dx2);
            animator2.setInterpolator(new LinearInterpolator());
            animator2.setDuration(duration);
            animator2.start();

            // The view is added to the container only after both animators have started.
            if (container != null) {
                container.addView(textView);
            }
        }


        /**
         * Clears any view animation, takes the view out of its container and drops every
         * reference. After this, setText and animate return early because the view is null.
         */
        public void recycle() {
            if (textView != null && textView.getAnimation() != null) {
                textView.clearAnimation();
            }
            if (container != null) container.removeView(textView);
            container = null;
            textView = null;
            setTextMethod = null;
            endCallback = null;

        }

        public interface AnimationEndCallback {
            void onEnd();
        }
    }
}
