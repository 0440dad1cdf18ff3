/*
 * Shared constants for the app: keys for guide and first-run flags, package ids that code compares
 * against, intent extra and action names, subscription product ids, and a few fixed numbers. Most
 * string values are matched by their exact text, so each value must be kept exactly as written,
 * even where its spelling differs from the constant name. Only the static block does any work: it
 * picks SDK_SPECIFIC_CODE once, when the class is first loaded, from the running SDK level.
 */
package com.pelvorix.vbox.main;

import android.os.Build;

public class AppConstants {


    /**
     * Several values below differ in spelling from their constant names, for example
     * LAUNCH_APP_FIRST, FIRST_TIME_BACK_ADDAPPS and APP64_ENGINE_INSTALL_SUCCESS. Any code or
     * saved data that uses the literal text would stop matching if that text changed.
     */
    public static final String ADD_PLUS_NEWUSER_GUIDE = "show_add_plus_newuser_guide";
    public static final String LAUNCH_APP_NEWUSER_GUIDE = "show_launch_app_newuser_guide";
    public static final String LAUNCH_APP_FIRST = "lanuch_app_first";
    public static final String DARK_SKIN_NEWUSER_GUIDE = "show_dark_skin_newuser_guide";
    public static final String DARK_SKIN_OLDUSER_GUIDE = "show_dark_skin_olduser_guide";
    public static final String GUIDE_ADDAPPS_BTN = "guide_addapps_btn";
    public static final String FIRST_TIME_BACK_ADDAPPS = "fisrt_time_back_addapps";
    public static final String GUIDE_INSTALLSTYLE_BTN = "guide_installstyle_btn";
    /**
     * These two, and DEFAULT_APP_LAUNCH_GUIDE_SHOULD_SHOW, use a dotted, namespaced value, unlike
     * the short keys around them.
     */
    public static final String ADDPLUS_GUIDE_SHOULD_SHOW = "com.vbox.addplus.guide.should.show";
    public static final String FEEDBACK_GUIDE_SHOULD_SHOW = "com.vbox.feedback.guide.should.show";
    public static final String SHOW_BOTTOM_FEEDBACK_GUIDE = "show_bottom_feedback_guide";
    public static final String ADDPLUS_GUIDE_SHOWED = "addplus_guide_showed";
    public static final String FIRST_TIME_BACK_BACK = "first_time_back_back";
    public static final String HAVE_LAUNCHED_APP = "have_launched_app";
    public static final String APP64_INSTALL_LISTEN = "64apk_install_listen";
    public static final String APP64_ENGINE_INSTALL_SUCCESS = "app64_engine_install_sucess";
    public static final String APP64_HOME_BACK_FIRST_LAUNCH = "app64_home_back_first_lanuch";
    public static final String SHOW_NEEDFACEBOOK_LOGIN_DIALOG = "show_needfacebook_login_dialog";
    public static final String SHOW_NEEDPLAYGAME_LOGIN_DIALOG = "show_needplaygame_login_dialog";
    public static final String CREATE_SHORT_GUIDE = "create_short_guide";
    public static final String DEFAULT_APP_LAUNCH_GUIDE_SHOULD_SHOW = "com.vbox.default.app.launch.guide.should.show";
    public static final String BACK_FROM = "back_from";


    public static final String WHATSAPP_PKG = "com.whatsapp";
    public static final String DARK_MODE_NAME = "Dark Mode";
    public static final String GOLD_MODE_NAME = "Gold Mode";
    public static final String FIRST_SHOW_DARK_MODULE = "FIRST_SHOW_DARK_MNODULE";
    public static final String FIRST_LAUNCH_VERSION = "First launch new Version";

    /**
     * Fields declared without final are plain static variables, not compile-time constants. They
     * are read at run time rather than inlined into callers, and an assignment anywhere changes
     * the value for every reader.
     */
    public static String COLOR_MODULE = "color_module";
    public static String STICKER_MODULE = "sticker_module";
    public static String BLUE = "blue";
    public static String ORANGE = "orange";
    public static String PURPLE = "purple";
    public static String COFFEE = "coffee";

    public static final String PRIVACY_BOX_PKG = "com.privacy.box";
    public static final String VPN_PKG = "com.vpn.pkg";
    public static final String PRIVACY_INSTALL_PKG = "com.privacy.install";
    public static final String HOME_INDEX_CHANGE = "home_index_change";
    public static final String HOME_INDEX_OLD_CHANGE = "home_index_old_change";
    public static final String MAIN_SHOW_WHATS_NEW = "main_show_whats_new";
    public static final String STICKER_GRANT_AUTHORIZATION = "sticker_grant_authorization";
    public static String SHOW_GUIDE_MANAGER_INIT = "show_guide_manager_init";
    public static final String ACTION_FROMTAG_LOADING = "action_fromtag_loading";
    public static String PACKAGE_KEY = "package";
    public static String APPNAME_KEY = "appname";
    public static String ICON_ID_KEY = "icon_id";
    public static String EVENT_PRIVACY = "event_privacy";
    public static String EVENT_ACTION = "event_action";
    public static String PRIVACY_PKGNAME = "privacy_pkgname";
    public static String SHORTCUT_ACTIVITY_LAUNCH = "shortcut_activity_launch";
    /**
     * Holds the same text as COLOR_MODULE, so the two name the same entry wherever either is used
     * as a key.
     */
    public static String COLOR_MODULE_KEY = "color_module";

    /**
     * STATE_NONE through STATE_THREE are the plain ints 0 to 3. Like the strings around them, they
     * are non-final.
     */
    public static int STATE_NONE = 0;

    public static int STATE_ONE = 1;
    public static int STATE_TWO = 2;
    public static int STATE_THREE = 3;

    /////////////////DARK MODULE-BEGIN///////////////////
    public static final String WHATSAPP_GOLD_PKG = "com.whatsapp.gold";
    public static final String WHATSAPP_DARK_PKG = "com.whatsapp.dark";
    /////////////////DARK MODULE-END///////////////////


    ////////////////COLOR MODULE-BEGIN/////////////////
    public static final String COLOR_MODE_NAME = "Color Mode";
    public static final String WHATSAPP_COLOR_PKG = "com.whatsapp.color";
    ///////////////COLOR MODULE-END////////////////

    //////////////STICKER MODULE-BEGIN//////////////
    public static final String MAGIC_STICKER_NAME = "Magic Sticker";
    public static final String WHATSAPP_STICKER_PKG = "com.whatsapp.sticker";
    //////////////STICKER MODULE-END////////////////

    public static final String LAUNCH_APP_POP_SHOWED = "launch_app_pop_has_showed";
    /**
     * The product is computed in int arithmetic and then widened to long. 1000*60*60*24*2 =
     * 172,800,000 fits in an int. Raising the day count past 24 would overflow before the widening
     * happens.
     */
    public static final long TWO_DAYS_MILLIS = 1000 * 60 * 60 * 24 * 2;
    /**
     * Computed by the same product as TWO_DAYS_MILLIS, so it holds the same value. The two are
     * separate constants, so changing one leaves the other at two days.
     */
    public static final long SECOND_TWO_DAYS_MILLIS = 1000 * 60 * 60 * 24 * 2;

    public static final String VENDING_PKG = "com.android.vending";
    /**
     * Same text as AppConfig.APP_PACKAGE. The two are not linked in code, so a change to one must
     * be copied to the other by hand.
     */
    public static final String CLONE_APP_PKG = "com.dualspace.multiple.accounts.tool.appclone";
    public static final String REPORT_64_PKG_NAME_KEY = "report_64_package_name";
    public static final String RECOMMEND_HOME_PKG = "recommend_home_pkg";
    /** 64版本app卸载 */
    public static final String CHECK64_APP_UNINSTALL = "check64app_unintall";
    public static final String ADICON_SHOW_IN_HOME = "ADICON_SHOW_INHOME";

    public static final String DUAL_SPACE_PKG = "com.fenrolia.space";
    public static final String MUILTE_ADVERT_PKG = "com.muilte.advert";
    public static final String PERMISSION_DIALOG = "permission_dialog";
    public static final String UPDATE_INDEX = "updateindex";
    public static final String SHOW_INPUT_GUIDE = "show_input_cuide";
    public static String ADD_APP_GUIDE = "addappguide";
    public static String DARK_GUIDE = "darkguide";

    public static String GOLD_GUIDE = "goldguide";


    public static String CREATE_SHORTCUT_GUIDE = "creteshorecut";

    public static String PRIVACY_INSTALL = "privacy_install";

    public static final String FIRST_SHOW_INSTALL_APP_LIST = "FirstShowInstallAppList";

    public static String GO_VPN_MAIN_ACTION = "go_vpnmain_action";

    public static String VPN_MAIN_INVITE_CODE = "vpnmain_invite_code";

    public static String GOOGLE_BIND_BTN_GUIDE_TAG = "TAG_GOOGLE_BIND_BTN_GUIDE";
    public static String SHOW_REDNEW_VPN = "show_rednew_vpn";

    public static String SHOW_REDNEW_APPLOCK = "show_rednew_applock";

    public static String HOME_SHOW_GOOGLE_COUNT_GUIDE = "home_show_google_count_guide";

    public static String INIT_PLUG = "init_plug";

    public static String PLUG_UPDATE_ACTION = "ACTION_PLUG_UPDATE";

    public static final String SHOULD_SHOW_ADD_APP_GUIDE = "Should show add app guide";

    public static final int DEFAULT_LIMIT = 5;
    /**
     * 目标app详细信息
     */
    public static final String APP_INFO_LIST_EXTRA = "va.extra.APP_INFO_LIST";

    public static final String SHOW_INSTALL_MODE = "showInstallMode";

    public static final String SHOW_APP_LIST = "showAppList";

    public static final String FIRST_SHOW_RECOMMEND_APP_TAG = "TAG_FIRST_SHOW_RECOMMEND_APP";

    public static final String NEWUSER_INSTALL_APP = "newuser_install_app";

    public static final String INSTALL_MODE = "installMode";

    public static final String SHOW_SPLASH_GUIDE = "showSplashGuide";

    public static final String SHOW_TIPS_GUIDE = "showTipsGuide";

    /**
     * A package id is appended after the id query parameter to form a store details address.
     */
    public static final String PLAY_STORE_DETAILS_URL_PREFIX = "https://play.google.com/store/apps/details?id=";

    public static final String VIP_LINK = "https://share.example/vip";

    public static final String SHARE_LINK = "https://share.example/a";

    /**
     * The id parameter carries the DUAL_SPACE_PKG value. The referrer value is percent-encoded,
     * with %26 and %3D in place of & and =, so it must stay encoded to be read as a single
     * parameter.
     */
    public static final String DUAL_SPACE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.fenrolia.space&referrer=utm_source%3Dfriend%26utm_medium%3Dfriend%26pid%3Dfriend%26bdct%3Da";


    public static final String FEEDBACK_EMAIL = "support@feedback.example";

    public static final String COLLECT_FLURRY_KEY = "collect_flurry";
    public static final String FIRST_SET_INDEX = "first_setindex";
    public static final String SHOW_REDPOINT = "show_redpoint";
    public static final String NEWUSER_SHOW_REDPOINT = "newuser_show_redpoint";
    public static final String CHANGE_OLD_ID = "change_old_id";
    /* 安装对话弹框来自newuser */
    public static final String ADDAPP_DIALOG_FROM_NEWUSER = "addapp_dialog_from_newuser";
    /* 安装对话弹框来自addapp */
    public static final String ADDAPP_DIALOG_FROM_ADD = "addapp_dialog_from_add";

    public static final int LAUNCH_COUNT_LIMIT = 2;

    public static final String SHOW_NEWUSER_WELCOME_GUIDE = "show_newuser_welcome_guide";

    /**
     * Assigned exactly once, by the static block below. Because it is final, nothing else can
     * assign it.
     */
    public static final int SDK_SPECIFIC_CODE;

    static {
        // 2003 is the default for SDK levels below 23. Trace: SDK 22 keeps 2003, SDK 23 gets 2005,
        // SDK 24 or 25 gets 2002, and SDK 26 and up gets 2038.
        int tmp = 2003;
        if (Build.VERSION.SDK_INT >= 23) {
            // The 26-and-up test must come first inside the 23-and-up branch, because SDK 26 also
            // passes the later greater-than-23 test and would otherwise get 2002.
            if (Build.VERSION.SDK_INT >= 26) {
                tmp = 2038;
            } else if (Build.VERSION.SDK_INT > 23) {
                tmp = 2002;
            } else {
                tmp = 2005;
            }
        }
        SDK_SPECIFIC_CODE = tmp;
    }

    /**
     * Product ids come in three groups, a, b and c, each with a one-month and a one-year plan.
     * Groups a and c have a six-month middle plan, while group b has a three-month one.
     */
    public static String A1_MONTH_SKU = "a_1_month";
    public static String A6_MONTH_SKU = "a_6_month";
    public static String A1_YEAR_SKU = "a_1_year";

    public static String B1_MONTH_SKU = "b_1_month";
    public static String B3_MONTH_SKU = "b_3_month";
    public static String B1_YEAR_SKU = "b_1_year";

    public static String C1_MONTH_SKU = "c_1_month";
    public static String C6_MONTH_SKU = "c_6_month";
    public static String C1_YEAR_SKU = "c_1_year";

    public static String ACTIVITY_PRICE1_1_MONTH ="activityprice1_1_month";

    public static String NEW_TEST_ID1 ="new_test_id1";


    public static String THEME_KEY ="theme";
    public static String SETTING_VIP_KEY ="settingvip";
    public static String GUIDE_KEY ="guide";
    public static String VPN_VIP_KEY ="vpnvip";


    public static final String LAUNCH_SOURCE_SHORTCUT = "shortcut";

    public static final String KEY_FROM_TAG = "key_from_tag";
    public static final String FROM_TAG_SHORTCUT = "action_fromtag_shortcut";
    public static final String EXTRA_SHORTCUT_TYPE = "shortcut_type";
    public static final String SHORTCUT_TYPE_ADD_APP = "shortcut_type_add_app";
    public static final String EXTRA_SHORTCUT_PACKAGE = "shortcut_package";
    public static final String PLUG_SHOP_KEY = "plug_shop";
    public static final String EXTRA_LOCK_TYPE = "lock_type";
    public static final String LOCK_TYPE_SKIP_TARGET = "lock_type_skip_target";

}
