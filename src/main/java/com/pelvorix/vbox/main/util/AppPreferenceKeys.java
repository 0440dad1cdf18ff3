/*
 * Holds one mutable static file path, built from the external storage root when the class is first
 * initialized, and a flat list of public String constants used as lookup keys. The class has no
 * methods and keeps no other state. Each constant's literal text, not its Java name, is what any
 * lookup matches: a name can be renamed freely, but a changed literal no longer matches text
 * written under the old one. The literals are case-sensitive and mix lower snake case, camelCase
 * and upper case, so the same words in a different case form a different key.
 */
package com.pelvorix.vbox.main.util;

import android.os.Environment;

public class AppPreferenceKeys implements Marker {
    /**
     * Not final, so it is evaluated once at class initialization and any code may reassign it; a
     * root of /storage/emulated/0, for example, gives /storage/emulated/0/.esvbox_launch, a
     * leading-dot name directly under that root.
     */
    public static String launchFlagPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.esvbox_launch";

    /**
     * Every constant below is a compile-time String constant, so Java inlines its literal into the
     * classes that use it; after a literal changes, those classes must be recompiled to see the
     * new text.
     */
    public static final String GLOBAL_CONFIG = "global_config";
    public static final String LONGCLICK_GUIDE_SHOW_TIMES = "longclick_guide_show_times";

    public static final String FEEDBACK_USER_ACTION = "feedback_user_action";
    public static final String LAUNCH_APP_PACKAGENAME = "launch_app_packagename";
    public static final String APP_LAUNCH_TRIGGERD = "app_launch_triggerd";

    public static final String ADDAPP_DIALOG_SHOW_START = "addapp_dialog_show_start";
    /**
     * From here the literals switch to camelCase while the constant names stay in upper snake
     * case; keep each literal exactly as written, since CLOUD_RATE_COUNT and RATE_COUNT below
     * differ in text only by the cloud prefix.
     */
    public static final String CLOUD_RATE_COUNT = "cloudrateCount";
    public static final String CLOUD_LAUNCH_APP_COUNT = "cloudlaunchAppCount";
    public static final String CLOUD_TIME_INTERVAL = "cloudTimeInterval";
    public static final String CLOUD_SHARE_COUNT = "cloudShareCount";
    public static final String LOCAL_HAS_ALREADY_SHOW_POP = "localHasAlreadyShowPop";
    public static final String CLOUD_SHARE_LAUNCH_APP_COUNT = "cloudSharelaunchAppCount";
    public static final String CLOUD_SHARE_TIME_INTERVAL = "cloudShareTimeInterval";
    public static final String CLOUD_TIME_INTERVAL_START_TIME = "cloudTimeInterval_startTime";
    public static final String RATE_COUNT = "rateCount";
    /**
     * The literal reads app_lanuch_count, with the letters in a different order from the constant
     * name; the name does not determine the stored text, so any search by literal must use this
     * spelling.
     */
    public static final String APP_LAUNCH_COUNT = "app_lanuch_count";
    public static final String SHARE_COUNT = "shareCount";
    public static final String SHARE_SHOW_POP_LOCAL_TIME = "shareShowPopLocalTime";
    public static final String LAUNCH_DUAL_APP_COUNT = "launchDualAppCount";
    public static final String ALREADY_SHOW_IN_INTERVAL = "alreadyShowInInterval";
    public static final String LAUNCH_HOME_COUNT = "launchhomeCount";
    public static final String HOME_FIRST_LAUNCH_TIME = "homeFirstlaunchTime";

    public static final String ALIVE_REPORT_DATE = "alive_report_date";
    public static final String HAS_SHOW_PROGRESS_GUIDE = "has_show_progress_guide";
    public static final String VERSION_CODE = "version_code";
    public static final String BACK_ALIVE_REPORT = "back_alive_report";
    public static final String LAST_LAUNCH_TIME = "last_launch_time";
    public static final String LAST_NOTIFY_LATER = "last_notify_later";
    public static final String HAS_NEW_VERSION = "has_new_version";
    public static final String CMS_APK_VERSION = "cms_apk_version";
    public static final String CMS_APK_URL = "cms_apk_url";
    public static final String A_B_TEST_CURRENT = "a_b_test_current";
    public static final String APP_ADD_ICON_SHOW = "app_add_icon_show";
    /**
     * The literal ends in upper-case NAME while its companion CLICK_START_64APK_POSITION uses
     * lower-case position, so the two keys do not share one case style.
     */
    public static final String CLICK_START_64APK_NAME = "click_start_64apk_NAME";
    public static final String CLICK_START_64APK_POSITION = "click_start_64apk_position";
    public static final String TOKEN = "token";
    public static final String KEY_CLICK_ROCKET = "key_click_rocket";
    public static final String LAST_UPLOAD_CRASH_TIME = "lastUploadCrashTime";
    public static final String PENDING_CRASH_PKGS = "pendingCrashPkgs";
    /**
     * From here several literals are simply the constant name in upper case, unlike keys such as
     * TOKEN whose literal is lower case.
     */
    public static final String APK_TEST_MMODE = "APK_TEST_MMODE";
    public static final String KEY_TEST_CURRENT = "KEY_TEST_CURRENT";
    public static final String KEY_TEST_VERSION = "KEY_TEST_VERSION";
    public static final String HOME_APP_INDEX = "HOME_APP_INDEX";
    public static final String HOME_MYPLUG_APP = "home_myplug_app";
    public static final String HOME_RECOMMEND_PKG = "home_recommend_pkg";
    public static final String HOME_64INSTALL_PKG = "home_64install_pkg";
    public static final String APP_HOME_RECOMMEND_TEST_CURRENT = "APP_HOME_RECOMMEND_TEST_CURRENT";
    public static final String APP_HOME_RECOMMEND_TEST_MMODE = "APP_HOME_RECOMMEND_TEST_MMODE";
    public static final String RECOMMEND_SHOW_COUNT = "RECOMMEND_SHOW_COUNT";
    public static final String NEED_FACEBOOK_LOGIN = "NEED_FACEBOOK_LOGIN";
    public static final String SHORTCUT_GUIDE = "shortcut_guide";

    public static final String PRIVACY_INSTALL_NAME = "privacy_install_name";
    public static final String PRIVACY_INSTALL_ICON = "privacy_install_icon";
    /**
     * The literal is has_createshortcut, with no underscore between create and shortcut, unlike
     * SHOW_CREATE_SHORTCUT_GUIDE below.
     */
    public static final String HAS_CREATE_SHORTCUT = "has_createshortcut";
    public static final String VIP_MEMBER = "vip_member";
    public static final String SHORTCUT_NAME = "shortcut_name";
    public static final String RECOM_LAUNCH_APP = "recom_launch_app";
    public static final String APP64_ENGINE_INSTALL_CLICK = "app64_engine_install_click";
    public static final String ADVERT_INSTALL_BTN_CLICK_TIME = "advert_install_btn_click_time";
    public static final String SHOW_DARK_MODULE_GUIDE = "show_dark_module_guide";
    public static final String SHOW_CREATE_SHORTCUT_GUIDE = "show_create_shortcut_guide";
    public static final String HOME_HAS_INSTALL_64APP = "home_hasinstall_64app";
    public static final String REPORT_APP_COUNT_TIME = "report_appcount_time";
    /**
     * SHOW_GUIDE_RESULT and SHOW_GUIDE_WITH_ORDER both start their literals with showguide as one
     * word, and SHOW_VIP_PAGE_RED_POINT joins vippage and redpoint; match these literals exactly
     * rather than the underscored names.
     */
    public static final String SHOW_GUIDE_RESULT = "showguide_result";
    public static final String SHOW_VIP_PAGE_RED_POINT = "show_vippage_redpoint";
    public static final String SHOW_GUIDE_WITH_ORDER = "showguide_with_order";
    public static final String CLICK_INVITE_BTN = "click_invite_btn";
    public static final String FREE_DAY = "freeday";
    public static final String TAKE_INVITE_DAY = "take_invite_day";
    public static final String STICKER_SWITCH = "sticker_switch";
    public static final String KEY_SHOW_STICKER_GUIDE = "KEY_SHOW_STICKER_GUIDE";

    /**
     * The literal is flotview_switch, shorter than the constant name, and a separate key from
     * floating_sticker_switch on the next line.
     */
    public static final String FLOAT_VIEW_SWITCH = "flotview_switch";
    public static final String FLOATING_STICKER_SWITCH = "floating_sticker_switch";
    public static final String ACCEPT_GRANT_AUTHOR = "accept_grant_author";
    public static final String SHOW_RECOMMEND_TIME = "show_recommend_time";
    public static final String KEY_STICKER_SUPERSHOW_SWITCH_REPORT_TIME = "KEY_STICKER_SUPERSHOW_SWITCH_REPORT_TIME";
    public static final String KEY_SUPPER_URL_TEST_CURRENT = "KEY_SUPPER_URL_TEST_CURRENT";

    public static final String KEY_SUPPER_URL_TEST_VERSION = "KEY_SUPPER_URL_TEST_VERSION";
    public static final String VPN_MAGIC_PRIVATE = "vpn_magic_private";
    public static final String KEY_CMS_VPN_PRICE_TEST_A_CONFIG = "KEY_CMS_VPN_PRICE_TEST_A_CONFIG";
    public static final String KEY_CMS_VPN_PRICE_TEST_B_CONFIG = "KEY_CMS_VPN_PRICE_TEST_B_CONFIG";
    public static final String KEY_CMS_VPN_PRICE_TEST_C_CONFIG = "KEY_CMS_VPN_PRICE_TEST_C_CONFIG";
    public static final String KEY_CMS_VPN_PRICE_TEST_D_CONFIG = "KEY_CMS_VPN_PRICE_TEST_D_CONFIG";
    public static final String KEY_CMS_VPN_TEST = "KEY_CMS_VPN_TEST";
    public static final String KEY_CMS_MAGIC_STICKER_URL = "KEY_CMS_MAGIC_STICKER_URL";
    public static final String KEY_CMS_PRIVATE_BOX_RECLIST = "KEY_CMS_PRIVATE_BOX_RECLIST";
    public static final String KEY_CMS_PRIVATE_BOX_CHOOSELIST = "KEY_CMS_PRIVATE_BOX_CHOOSELIST";
    public static final String KEY_CMS_VPN_CONTROL_BIND_FREE_FLOW = "KEY_CMS_VPN_CONTROL_BIND_FREE_FLOW";
    public static final String KEY_CMS_VPN_CONTROL_TIMEOUT = "KEY_CMS_VPN_CONTROL_TIMEOUT";
    public static final String KEY_CMS_VPN_CONTROL_INVITE_ONE_FLOW = "KEY_CMS_VPN_CONTROL_INVITE_ONE_FLOW";
    public static final String KEY_CMS_VPN_CONTROL_BE_INVITED_FLOW = "KEY_CMS_VPN_CONTROL_BE_INVITED_FLOW";
    public static final String KEY_CMS_VPN_CONTROL_GET_FLOW_URL = "KEY_CMS_VPN_CONTROL_GET_FLOW_URL";

    /**
     * The person keys use camelCase literals such as personEmail, unlike the upper-case
     * KEY_LOCAL_COUNTRY_NET group that follows.
     */
    public static final String PERSON_NAME = "personName";
    public static final String PERSON_GIVEN_NAME = "personGivenName";
    public static final String PERSON_FAMILY_NAME = "personFamilyName";
    public static final String PERSON_EMAIL = "personEmail";
    public static final String PERSON_ID = "personId";
    public static final String PERSON_PHOTO = "personPhoto";
    public static final String BIND_GP_GUIDE = "bindgpguide";
    /**
     * VPNSUBSUCCESS has no underscores, so it does not follow the literal style of the
     * VPN_SUB_GUIDE family even though the constant names look alike.
     */
    public static final String VPN_SUB_SUCCESS = "VPNSUBSUCCESS";
    public static final String KEY_LOCAL_COUNTRY_NET = "KEY_LOCAL_COUNTRY_NET";
    public static final String KEY_LOCAL_COUNTRY_NET_GETTIME = "KEY_LOCAL_COUNTRY_NET_GETTIME";
    public static final String KEY_LOCAL_COUNTRY_NET_LAT = "KEY_LOCAL_COUNTRY_NET_LAT";

    public static final String KEY_LOCAL_COUNTRY_NET_LON = "KEY_LOCAL_COUNTRY_NET_LON";
    public static final String KEY_CURRENT_DEVELOPER = "KEY_CURRENT_DEVELOPER";
    public static final String VPN_SUB_GUIDE = "VPN_SUB_GUIDE";
    public static final String VPN_SUB_GUIDE_FIRST_TIME = "VPN_SUB_GUIDE_FIRST_TIME";
    public static final String VPN_SUB_GUIDE_NO = "VPN_SUB_GUIDE_NO";
    public static final String SELECT_COLOR_THEME_NAME = "select_color_theme_name";
    public static final String VPN_TIB2_SHOW = "VPN_TIB2_SHOW";

    public static final String VPN_TIB3_SHOW = "VPN_TIB3_SHOW";
    public static final String VPN_REMAIN = "VPN_REMAIN";
    public static final String VPN_REMAIN_LONG = "VPN_REMAIN_LONG";
    public static final String VPN_AUTO_LINK = "VPN_AUTO_LINK";
    public static final String LOCK_RECOMMEND_SHOW = "LOCK_RECOMMEND_SHOW";
    public static final String REQUEST_CONTROL = "request_control";
    /**
     * The literal sub_scribe_statue splits the first word and differs in wording from the constant
     * name, so it cannot be rebuilt from the name.
     */
    public static final String SUBSCRIBE_STATUE = "sub_scribe_statue";
    public static final String REQUEST_INVITATIONS = "request_invitations";
    public static final String REQUEST_TOKEN = "request_token";
    public static final String REQUEST_INVITE_CODE = "request_invite_code";
    /**
     * The COUNT literal is upper case and the TIME literal on the next line is lower case, and
     * both spell the middle word as insfficent, so the two differ in more than their suffix.
     */
    public static final String LOCAL_VPN_INSUFFICIENT_COUNT = "LOCAL_VPN_INSFFICENT_COUNT";
    public static final String LOCAL_VPN_INSUFFICIENT_TIME = "local_vpn_insfficent_time";
    public static final String VPN_SETTING_CONNECT_GUIDE_SHOW = "vpn_setting_connect_guide_show";

    /**
     * GUIDE_NOTIFY has an upper-case literal while the four related keys below use lower case, so
     * case-sensitively GUIDE_NOTIFY is not a text prefix of guide_notify_switch.
     */
    public static final String GUIDE_NOTIFY = "GUIDE_NOTIFY";
    public static final String GUIDE_NOTIFY_SWITCH = "guide_notify_switch";
    public static final String GUIDE_NOTIFY_PROTECT_TIME = "guide_notify_protect_time";
    public static final String GUIDE_NOTIFY_COUNT = "guide_notify_count";
    public static final String GUIDE_NOTIFY_INTERVAL = "guide_notify_interval";
    /**
     * The literal show_time is generic, and it is a separate key from SHOW_RECOMMEND_TIME and
     * AD_LAST_SHOW_TIME.
     */
    public static final String SHOW_TIME = "show_time";

    public static final String AD_LAST_SHOW_TIME = "ad_last_show_time";
    public static final String AD_SHOW_TIMES = "ad_show_times";
    public static final String COUNTRY_SIZE = "country_size";
    public static final String FILE_NOTIFY_PRIVATE = "file_notify_private";
    public static final String KEY_NOTIFY_TEST = "key_notify_test";
    public static final String WHATSAPP_OTHER_SPACE = "whatsapp_other_space";
    /**
     * The TWO_RATE literals share the prefix two_rate_, but TWO_LAUNCH_APP_COUNT drops the rate
     * part, so a prefix search on two_rate_ misses it.
     */
    public static final String TWO_RATE_START_TIME = "two_rate_start_time";
    public static final String TWO_RATE_INTERVAL_TIME = "two_rate_interval_time";
    public static final String TWO_RATE_APP_START_COUNT = "two_rate_app_start_count";
    public static final String TWO_RATE_ALL_SHOW_COUNT = "two_rate_all_show_count";
    public static final String TWO_RATE_LOCAL_COUNT = "two_rate_local_count";
    public static final String TWO_LAUNCH_APP_COUNT = "two_launch_app_count";
    public static final String RATE_DIALOG_ABTEST = "rate_dialog_abtest";
    public static final String RATE_SHOW_OPPORTUNITY = "rate_show_opportunity";
}
