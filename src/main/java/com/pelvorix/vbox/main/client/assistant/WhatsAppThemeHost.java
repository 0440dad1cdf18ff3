/*
 * Adapts the engine's per-activity callbacks for one package to AssistantHandler objects. onCreate
 * picks a handler from the activity's name and stores it, and later events look it up by that same
 * activity instance. Two identity maps form the shared state: one maps each activity to its
 * handler, the other marks activities that have paused. onDestroy clears both. Activities without
 * a handler receive no handler calls at all.
 */
package com.pelvorix.vbox.main.client.assistant;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvorix.vbox.helper.assistant.AssistantHandler;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.main.client.assistant.theme.AssistantSettings;
import com.pelvorix.vbox.main.client.assistant.theme.CameraActivityThemer;
import com.pelvorix.vbox.main.client.assistant.theme.ChatHistoryTheme;
import com.pelvorix.vbox.main.client.assistant.theme.ContactInfoStyler;
import com.pelvorix.vbox.main.client.assistant.theme.ContactPickerStyler;
import com.pelvorix.vbox.main.client.assistant.theme.ContactsTheme;
import com.pelvorix.vbox.main.client.assistant.theme.ConversationStyler;
import com.pelvorix.vbox.main.client.assistant.theme.CountryPickerStyler;
import com.pelvorix.vbox.main.client.assistant.theme.DocumentPickerTheme;
import com.pelvorix.vbox.main.client.assistant.theme.GroupInfoThemer;
import com.pelvorix.vbox.main.client.assistant.theme.ListThemer;
import com.pelvorix.vbox.main.client.assistant.theme.ListThemer2;
import com.pelvorix.vbox.main.client.assistant.theme.ProxyGuard;
import com.pelvorix.vbox.main.client.assistant.theme.StatusPrivacyTheme;
import com.pelvorix.vbox.main.client.assistant.theme.StatusRecipientsTheme;
import com.pelvorix.vbox.main.client.assistant.theme.TaskRepository;
import com.pelvorix.vbox.main.client.assistant.theme.TextStatusComposerTheme;
import com.pelvorix.vbox.main.client.assistant.theme.ViewThemer;
import com.pelvorix.vbox.main.client.assistant.theme.WaGroupMembersStyler;
import com.pelvorix.vbox.main.client.assistant.theme.WallpaperPreviewTheme;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The host for the cloned chat app. Its first screen, Main, always gets ProxyGuard, which reads
 * the launch options; the other screens get their theme handler only while a theme is active,
 * except the chat, whose stickers and float menu run without a theme too.
 * The handler themes its screen after each resume. A resume that follows a pause counts as a
 * restart and start.
 */
public class WhatsAppThemeHost extends ThemeHost {
    public static final String PACKAGE = "com.whatsapp";

    /**
     * Keyed by identity rather than equals, so each activity instance has its own handler; entries
     * leave only in onDestroy.
     */
    private final Map<Activity, AssistantHandler> handlers = new IdentityHashMap<>();
    /**
     * Holds only TRUE: an entry means the last event was a pause, and onResume consumes it.
     */
    private final Map<Activity, Boolean> paused = new IdentityHashMap<>();

    @Override
    public boolean isPackageSupported(String packageName) {
        return PACKAGE.equals(packageName);
    }

    @Override
    public String getTag() {
        return PACKAGE;
    }

    @Override
    public AssistantHandler createHandler(String packageName, Activity activity) {
        // getActivityName is inherited from ThemeHost, and the checks below compare its result
        // against plain screen names; the packageName argument is not used.
        String name = getActivityName(activity);
        if ("Main".equals(name)) {
            return new ProxyGuard(this, activity);
        }
        // A null or empty themeMode means no theme: only Conversation gets a handler, and every
        // other screen gets null, which onCreate leaves untracked.
        if (TextUtils.isEmpty(AssistantSettings.themeMode)) {
            return "Conversation".equals(name) ? new ConversationStyler(this, activity) : null;
        }
        switch (name) {
            case "Conversation":
                return new ConversationStyler(this, activity);
            case "HomeActivity":
                return new TaskRepository(this, activity);
            case "ContactPicker":
                return new ContactPickerStyler(this, activity);
            case "ContactInfo":
                return new ContactInfoStyler(this, activity);
            case "GroupChatInfo":
                return new GroupInfoThemer(this, activity);
            case "CameraActivity":
                return new CameraActivityThemer(this, activity);
            case "SettingsChatHistory":
                return new ChatHistoryTheme(this, activity);
            case "CountryPicker":
                return new CountryPickerStyler(this, activity);
            case "DocumentPickerActivity":
                return new DocumentPickerTheme(this, activity);
            case "StatusPrivacyActivity":
                return new StatusPrivacyTheme(this, activity);
            case "StatusRecipientsActivity":
                return new StatusRecipientsTheme(this, activity);
            case "TextStatusComposer":
                return new TextStatusComposerTheme(this, activity);
            case "SolidColorWallpaperPreview":
                return new WallpaperPreviewTheme(this, activity);
            case "GroupMembersSelector":
                return new WaGroupMembersStyler(this, activity);
            case "ListMembersSelector":
                return new ListThemer2(this, activity);
            case "GroupCallParticipantPicker":
                return new ListThemer(this, activity);
            case "SharedContactArray":
                return new ContactsTheme(this, activity);
            default:
                // Under an active theme, any screen not listed gets the generic ViewThemer, so
                // every activity of the package has a handler.
                return new ViewThemer(this, activity);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        AssistantHandler handler = createHandler(activity.getPackageName(), activity);
        if (handler != null) {
            // The handler is stored before its onCreate runs, so any lookup made after this point
            // already finds it.
            handlers.put(activity, handler);
            handler.onCreate();
        }
    }

    @Override
    public void onResume(Activity activity) {
        AssistantHandler handler = handlers.get(activity);
        if (handler == null) {
            return;
        }
        // The first resume after create goes straight to onResume; for example, create, resume,
        // pause, resume gives the handler onCreate, onResume, onPause, onStop, onRestart, onStart,
        // onResume.
        if (paused.remove(activity) != null) {
            handler.onRestart();
            handler.onStart();
        }
        handler.onResume();
    }

    @Override
    public void onPostResume(Activity activity) {
        AssistantHandler handler = handlers.get(activity);
        if (handler != null) {
            // Theming runs after every resume, not once, so the screen is styled again each time
            // it comes back to the front.
            handler.applyTheme();
        }
    }

    @Override
    public void onPause(Activity activity) {
        AssistantHandler handler = handlers.get(activity);
        if (handler != null) {
            // The mark is set before the handler runs, so the next resume knows it follows a
            // pause.
            paused.put(activity, Boolean.TRUE);
            handler.onPause();
            // The handler's stop always comes here, right after its pause.
            handler.onStop();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        AssistantHandler handler = handlers.remove(activity);
        // Both maps are cleared even when no handler exists, so no entry keeps the destroyed
        // activity.
        paused.remove(activity);
        if (handler != null) {
            handler.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration cfg) {
        AssistantHandler handler = handlers.get(activity);
        if (handler != null) {
            handler.onConfigurationChanged(cfg);
        }
    }

    /**
     * Added views are ignored at host level.
     */
    @Override
    public void onViewAdded(View decorView, Object param) {
    }

    /**
     * Saved state is not passed on to the handlers.
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }
}
