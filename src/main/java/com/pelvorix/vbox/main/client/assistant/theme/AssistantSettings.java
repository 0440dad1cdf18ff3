/*
 * Plain mutable statics with no locking and no reset, so a value written once stays for the life
 * of the process and every reader there sees it. Writers must set them before the code that reads
 * them runs. Booleans start false and strings start empty.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

/**
 * Launch options of the cloned chat app, read by ProxyGuard from the launch extras and used by
 * every handler of that process. Strings are never null.
 */
public class AssistantSettings {
    /** "day", "night", "gold", "color", or "" when no theme is active. */
    public static String themeMode = "";
    /** The colour theme's name (BLUE, GOLDEN, NIGHT, CYAN). */
    public static String themeName = "";
    /** "sticker" when the text rain is on. */
    public static String stickerMode = "";
    /** Effects and the float menu are on (pref flotview_switch). */
    public static boolean floatViewOpen = false;
    /** The user agreed to the sticker effects. */
    public static boolean floatViewGranted = false;
    /** The user set a wallpaper of his own, so the conversation background stays. */
    public static boolean settingBackground = false;
    /** "share" when the app was opened to share a text. */
    public static String openMode = "";
    /** The text to share. */
    public static String shareContent = "";
    /**
     * These two start empty like the other share fields, and nothing in this class fills or clears
     * them.
     */
    public static String shareInfo = "";
    public static String shareExtras = "";
    /** The share text is to be put into the chat entry. */
    public static boolean shareActive = false;
    /** The home screen is still to start the chat to share into. */
    public static boolean sharePending = false;
    public static String fontName = "";
    public static boolean conversationPending = false;
    public static boolean contactPickerPending = false;
}
