package com.pelvorix.vbox.main.client.assistant.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ReflectUtils;
import com.pelvorix.vbox.helper.utils.ThemeUtils;
import com.pelvorix.vbox.main.client.assistant.ConversationAssistant;
import com.pelvorix.vbox.main.client.assistant.FloatingAssistant;

/**
 * Conversation Theme.
 */

public class ConversationStyler extends BaseThemer {

    /**
     * The logging identifier.
     */
    private static String logTag = "WAConversion";

    /**
     * The sticker panel enhancements.
     */
    private ConversationAssistant stickerPanel;
    /**
     * This is created alongside stickerPanel in onResume, or lazily in applyTheme when the float
     * menu is shown.
     */
    private FloatingAssistant conversationHelper;


    private ViewGroup rootGroup = null;
    /**
     * The default grey used for the input bar icons. styleConversation switches it to white in
     * "color" mode. The layout listeners read this field each time, so the latest value applies.
     */
    private int textColor = Color.parseColor("#848D91");
    private boolean firstRun = true;
    /**
     * Holds the latest entry text written by the text watcher. The send button handler reads it.
     */
    private String lastText = "";

    /**
     * Creates the theme.
     * @param themeHost The theme manager reference.
     * @param activity The host activity.
     */
    public ConversationStyler(ThemeHost themeHost, Activity activity) {
        super(themeHost, activity);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();

        // Both helpers are created together and only when absent, so repeated resumes reuse the
        // same instances.
        if (stickerPanel == null) {
            stickerPanel = new ConversationAssistant(activity);
            conversationHelper = new FloatingAssistant();
        }

        // Lock to portrait orientation.
        activity.setRequestedOrientation(1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        // The order is: styling, then the action mode listener, then the input handlers. Without a
        // theme the chat keeps its colours.
        if (!AssistantSettings.themeMode.isEmpty()) {
            styleConversation(activity);
            setupLayoutListener();
        }

        // A non-empty share text takes precedence. The sticker input is set up only when the share text
        // is empty. stickerMode must be non-null here, because equals is called on it.
        if (!TextUtils.isEmpty(AssistantSettings.shareContent)) {
            setupSharedText();
        } else if (AssistantSettings.stickerMode.equals("sticker")) {
            setupStickerInput();
        }

        // applyTheme can run before onResume has created the panel, so it is created here as well.
        if (stickerPanel == null) {
            stickerPanel = new ConversationAssistant(activity);
        }

        // The float menu (floatViewOpen) only has an effect when the consent (floatViewGranted) is also set.
        if (AssistantSettings.floatViewGranted) {
            stickerPanel.attachListeners();
            if (AssistantSettings.floatViewOpen) {
                stickerPanel.showFloatMenu(activity, false);
                if (conversationHelper == null)
                    conversationHelper = new FloatingAssistant();
                conversationHelper.start();
            }
        }
    }

    private void setupSharedText() {

        int entryId = findIdByName(activity, "entry");
        final int sendId = findIdByName(activity, "send");
        final View entryView = activity.findViewById(entryId);
        final View sendView = activity.findViewById(sendId);
        if (entryView != null && entryView instanceof EditText) {
            // The entry is prefilled with the share text only when openMode is "share" and
            // shareActive is set. fontName defaults to "BLUE" if it is empty.
            if (AssistantSettings.openMode.equals("share")) {

                if (AssistantSettings.shareActive) {
                    if (TextUtils.isEmpty(AssistantSettings.fontName))
                        AssistantSettings.fontName = "BLUE";
                    ((EditText)entryView).setText(AssistantSettings.shareContent);
                }
            }
        }

        if (sendView != null) {
            sendView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only finger-up is checked. Returning false lets the send button still handle
                    // the touch normally.
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // The broadcast goes out only when the entry text contains the share text.
                        // The share text is non-empty here, because this method is called only in that
                        // case.
                        if (entryView instanceof EditText
                                && ((EditText) entryView).getText().toString().contains(AssistantSettings.shareContent)) {
                            Intent intent = new Intent();
                            intent.setAction("ACTION_ASSISTANT_AUTO_SHARE_SUCESS");
                            activity.sendBroadcast(intent);
                            EsLog.e(logTag, " send click and content is right sendbrocast");
                        }

                    }
                    return false;
                }
            });
        }
    }

    private void setupStickerInput() {

        int entryId = findIdByName(activity, "entry");

        final EditText editText1 = activity.findViewById(entryId);

        if (editText1 != null) {
            EsLog.e(logTag, "fixEditText: editText1 is == " + editText1);
            editText1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // Only the latest value is kept. This includes an empty string once the field
                    // is cleared.
                    lastText = text;
                }
            });
        }

        final int sendId = findIdByName(activity, "send");
        final View sendView = activity.findViewById(sendId);

        if (sendView != null) {
            sendView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Nothing is shown when the last text is empty.
                        if (!TextUtils.isEmpty(lastText)) {
                            int actionBarRoot = findIdByName(activity, "action_bar_root");
                            ViewGroup rootGroup = activity.findViewById(actionBarRoot);
                            if (rootGroup != null) {
                                // stickerPanel is non-null by the time a touch arrives, because
                                // applyTheme creates it before returning.
                                stickerPanel.showFlyingText(rootGroup, lastText);
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void setupLayoutListener() {
        // This listener runs on every global layout of the decor view, so the action mode bar is
        // recoloured whenever it appears.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                EsLog.d(logTag, "onGlobalLayout");

                int actionBarRootId = findIdByName(activity, "action_mode_bar");
                final ViewGroup rootGroup = activity.findViewById(actionBarRootId);
                if (rootGroup != null) {

                    // "day" mode uses a fixed colour. Every other mode reapplies the status bar
                    // colour and the group background.
                    if (AssistantSettings.themeMode.equals("day")) {
                        rootGroup.setBackgroundColor(Color.parseColor("#285C56"));
                    } else {
                        // Apply status bar color where supported.
                        if (Build.VERSION.SDK_INT >= 21) {
                            applyStatusBarColor();
                        }

                        applyGroupBackground(rootGroup);
                    }
                }
            }
        });
    }

    /**
     * Colours the page content.
     * @param host The host activity.
     */
    private void styleConversation(Activity host) {


        // Apply status bar color where supported.
        if (Build.VERSION.SDK_INT >= 21) {
            applyStatusBarColor();
        }

        Resources resources = activity.getResources();

        // Style the toolbar.
        int toobarId = ThemeUtils.getWhatsAppId(resources, "toolbar");

        ViewGroup toolbar = host.findViewById(toobarId);
        if (toolbar != null) {
            applyGroupBackground(toolbar);
        }

        int bgId = ThemeUtils.getWhatsAppId(resources, "conversation_background");
        int inputContentId = ThemeUtils.getWhatsAppId(resources, "input_layout_content");
        int entryId = ThemeUtils.getWhatsAppId(resources, "entry");

        ViewGroup inputLayoutContent = host.findViewById(inputContentId);
        View entry = host.findViewById(entryId);
        if (inputLayoutContent != null) {
            // "day" mode leaves the input area background untouched, "color" uses the card colour,
            // and every other mode uses the dark background.
            if (AssistantSettings.themeMode.equals("color")) {
                inputLayoutContent.setBackgroundColor(ThemeUtils.cardColor);
            } else if (!AssistantSettings.themeMode.equals("day")) {

                inputLayoutContent.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
            }

        }
        if (entry != null) {
            // The cast assumes the entry view is an EditText.
            if (AssistantSettings.themeMode.equals("day")) {
                ((EditText)entry).setTextColor(Color.BLACK);
            } else {
                ((EditText)entry).setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
        SharedPreferences settingSharedPref = activity.getSharedPreferences("whatsapp_other_space", Context.MODE_PRIVATE);
        String bgStyle = settingSharedPref.getString("settingbg", "");

        // A "settingbg" value of "setting" sets settingBackground, which skips the background
        // replacement below. Nothing in this class sets it back to false.
        if (!TextUtils.isEmpty(bgStyle) && bgStyle.equals("setting")) {
            AssistantSettings.settingBackground = true;
        }

        final View conversionBg = host.findViewById(bgId);
        EsLog.e(logTag, "conversionBg is " + conversionBg);
        if (conversionBg != null && !AssistantSettings.settingBackground) {
            applyBackground(conversionBg);
            if (AssistantSettings.themeMode.equals("gold")) {
                // The drawable is resolved by name in the package given here. In "gold" mode it is
                // only logged, and the generated default bitmap is what gets applied.
                Drawable drawable = resources.getDrawable(resources.getIdentifier("background",
                        "drawable", "com.whatsapp"));
                final Bitmap bmp = ThemeUtils.createDefaultBitmap();
                EsLog.e(logTag, "drawable is " + drawable);
                // The swap is posted 100 ms later on this thread's looper. setDrawable is called
                // reflectively because it is not part of the View API.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReflectUtils.on(conversionBg).invoke("setDrawable", new Object[]{new BitmapDrawable(bmp)});
                    }
                }, 100);

            } else if (AssistantSettings.themeMode.equals("night")) {
                final Drawable drawable = resources.getDrawable(resources.getIdentifier("background",
                        "drawable", "com.whatsapp"));

                EsLog.e(logTag, "drawable is " + drawable);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReflectUtils.on(conversionBg).invoke("setDrawable", new Object[]{drawable});
                    }
                }, 100);

            } else if (AssistantSettings.themeMode.equals("color")) {
                final Drawable drawable = resources.getDrawable(resources.getIdentifier("background",
                        "drawable", "com.whatsapp"));
                // This renders a 1000 x 1000 bitmap of a gradient from the background colour to
                // the card colour.
                final Bitmap bmp = ThemeUtils.drawToBitmap(ThemeUtils.createGradient(ThemeUtils.background, ThemeUtils.cardColor), 1000, 1000);
                EsLog.e(logTag, "drawable is " + drawable);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReflectUtils.on(conversionBg).invoke("setDrawable", new Object[]{new BitmapDrawable(bmp)});
                    }
                }, 100);
            }
        }


        final int emojiBtnId = findIdByName(activity, "emoji_picker_btn");
        final int inputAttachBtnId = findIdByName(activity, "input_attach_button");
        final int carmeraBtnId = findIdByName(activity, "camera_btn");

        EsLog.e(logTag, "emojiBtnId is == " + emojiBtnId);

        final View emojiBtn = activity.findViewById(emojiBtnId);
        final View inputAttachBtn = activity.findViewById(inputAttachBtnId);
        final View cameraBtn = activity.findViewById(carmeraBtnId);

        EsLog.e(logTag, "emojiBtn is == " + emojiBtn);

        if (AssistantSettings.themeMode.equals("color")) {
            // This must be set before the listeners below fire, because they read textColor at
            // layout time.
            textColor = Color.parseColor("#FFFFFF");
        }
        if (emojiBtn != null) {
            // The tint is reapplied on every layout. The cast assumes each of these buttons is an
            // ImageView.
            emojiBtn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    EsLog.e(logTag, " emojiBtn onLayoutChange " + emojiBtn);
                    ColorHelper.tint((ImageView)emojiBtn, textColor);
                }
            });
        }

        if (inputAttachBtn != null) {
            inputAttachBtn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    EsLog.e(logTag, " inputattachview onLayoutChange " + inputAttachBtn);
                    ColorHelper.tint((ImageView)inputAttachBtn,textColor);
                }
            });
        }

        if (cameraBtn != null) {
            cameraBtn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    EsLog.e(logTag, " carmeraview onLayoutChange " + cameraBtn);
                    ColorHelper.tint((ImageView)cameraBtn, textColor);
                }
            });
        }


    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because stickerPanel is only created in onResume, which runs after
        // the first onStart.
        if (stickerPanel != null) {
            stickerPanel.dismissFloatMenu();

            stickerPanel.reset();
            stickerPanel.stopSound();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
