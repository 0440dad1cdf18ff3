/*
 * Builds small JSON payloads for analytics. screen(name) yields {"screen": name}, and the event
 * overloads yield {"event": name} with an optional "target". The constants are the names that
 * callers pass in. Every payload goes through build, which adds the target key only when one is
 * given.
 */
package com.pelvorix.vbox.main.client.assistant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names and payloads of the hosted-screen analytics events that ReportHooks sends.
 */
public class ReportEvents {
    /**
     * None of the builders here use this value.
     */
    public static final String TAG = "wa_assistant_event";

    public static final String CONVERSATION = "conversation";
    public static final String CONTACT_PICKER = "contact_picker";
    public static final String INFO_VIEW = "info_view";
    public static final String GROUP_VIEW = "group_view";
    public static final String DIRECTORY = "directory";
    public static final String STICKERS = "stickers";
    public static final String TABS = "tabs";
    public static final String FAB = "fab";
    public static final String FAB_AUX = "fab_aux";
    public static final String FAB_PAGE_1 = "fab_page_1";
    public static final String FAB_PAGE_2 = "fab_page_2";
    public static final String FAB_PAGE_3 = "fab_page_3";
    public static final String EMOJI_BUTTON = "emoji_button";
    public static final String ATTACH_BUTTON = "attach_button";
    public static final String CAMERA_BUTTON = "camera_button";
    public static final String CONTACT_HEADER_ONE = "contact_header_one";
    public static final String CONTACT_HEADER_TWO = "contact_header_two";
    public static final String CONTACT_FOOTER = "contact_footer";

    public static JSONObject screen(String name) {
        return build("screen", name, null);
    }

    public static JSONObject event(String name) {
        return build("event", name, null);
    }

    /**
     * Page events get a generated name; for example, pageIndex 2 gives {"event": "page_2"}.
     */
    public static JSONObject event(int pageIndex) {
        return build("event", "page_" + pageIndex, null);
    }

    public static JSONObject event(String name, String target) {
        return build("event", name, target);
    }

    private static JSONObject build(String kind, String name, String target) {
        JSONObject object = new JSONObject();
        try {
            object.put(kind, name);
            // A null target leaves the key out entirely rather than storing a JSON null.
            if (target != null) {
                object.put("target", target);
            }
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number
        }
        return object;
    }
}
