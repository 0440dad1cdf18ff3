/*
 * Holds the CMS key of each config entry as mutable statics, which setEnvironment fills with one
 * fixed set for "prod" and another for "test". Each manager copies its key in its constructor, so
 * setEnvironment must run first. CmsDataCallbackManager.init keeps that order. A manager built
 * earlier keeps a null key, and its refresh and getCurrent return at once. Any other environment
 * string leaves every key unchanged.
 */
package com.pelvorix.vbox.main.cms;

import com.pelvorix.vbox.helper.utils.EsLog;

/**
 * Keys of the CMS data entries, set per environment.
 */
public class CmsConfig {
    public static String assistantKey;
    public static String appKeyB;
    /**
     * Starts empty rather than null; registerManager skips it either way until setEnvironment has
     * run.
     */
    public static String appKeyF = "";
    public static String abTestKey;
    public static String appKeyD;
    public static String appKeyE;
    public static String facebookLoginKey;
    public static String gpLoginKey;
    public static String homeAdKey;
    public static String appKeyI;
    public static String appKeyK;
    public static String appKeyL;
    public static String appKeyN;
    public static String appKeyM;
    public static String appKeyO;
    public static String appKeyP;
    public static String magicStickerKey;
    public static String appKeyR;
    public static String appKeyS;
    public static String appKeyT;
    public static String appKeyU;
    public static String appKeyV ;
    public static String appKeyW ;

    /**
     * Calls equals on the argument, so a null environment throws NullPointerException.
     */
    public static void setEnvironment(String environment) {
        if (environment.equals("prod")) {
            EsLog.e("cms"," init prod");
            // Each branch assigns every key, so a later call switches them all, though managers
            // already built keep the keys they copied.
            assistantKey = "5ceb8e667eae90f7d75be92f";
            appKeyB = "5c60ddb95623aa7444c3345e";
            appKeyF = "5c6a809b9c0f76ad3b6ecaed";
            abTestKey = "5ceb91c87eae90f7d75be932";
            appKeyE = "5c679b31a49548a05ecdae15";
            appKeyD = "5cc8d4849e445c938adc2435";
            facebookLoginKey = "5ceb98fb7eae90f7d75be935";
            gpLoginKey = "5ceb993a7eae90f7d75be936";
            homeAdKey = "5d6351bbe4b01e7351118086";
            appKeyI = "5d33a98e7673ad29c60813a0";
            appKeyK = "5d367893342b3cb500b403aa";
            appKeyL = "5d060980100093289004850d";
            appKeyM = "5da350c3ad62ff3841fca511";
            appKeyN = "5d3ed99516eaf3a3b9284710";
            appKeyO = "5ec29986c3c87e9dca94d566";
            appKeyP = "5dff8bc40763cc96a9be8859";
            magicStickerKey = "5dde2d5ae4b01e73511181d0";
            appKeyR = "5d4151c638874107019e7600";
            appKeyS = "5df7836b3086247831179d49";
            appKeyT = "5e88109a1d59e78598369b1a";
            appKeyU = "5e0a053e88f0eddd337d1892";
            appKeyV = "5e267f43ae9bde1c3a85a2d9";
            appKeyW = "5e5490049aa9f1e3610cc366";
        } else if (environment.equals("test")) {
            assistantKey = "5ce8ebde84ae30c64c7a245e";
            appKeyB = "5c07b487716349536e84b99d";
            appKeyF = "5c3cc69cd8e9162d54b04fa4";
            abTestKey = "5ce8ec5584ae30c64c7a2461";
            appKeyD = "5c6eac7d3f1a076ce2c16bf5";
            appKeyE = "5c097b3481baff9de8cd9510";
            facebookLoginKey = "5ce8ecda84ae30c64c7a2464";
            gpLoginKey = "5ce8ed1284ae30c64c7a2465";
            appKeyI = "5dc07d98c2d4cd59a00a0534";
            homeAdKey = "5d5e5b7de4b0469c83673439";
            appKeyK  = "5de006ac9c1975db002e0b8b";
            appKeyL = "5dfccec6309be057522f4e4b";
            appKeyM = "5de89780ae4c9b31d2b72925";
            appKeyN = "5d8dfbdbfb630847c561adde";
            appKeyO = "5e73c9b2dd0759194983d153";
            appKeyP = "5da43fc691f25c21feaad6f7";
            magicStickerKey = "5ddf35b9e4b08f1c79f099f5";
            appKeyR = "5d1f954a2d4d8e425b12350d";
            appKeyS = "5d15399e3d024dc0fb40117d";
            appKeyT = "5e0f1c43a3d57078de2af40b";
            // Empty in test, so registerManager drops the manager for this key, and that manager's
            // refresh does nothing.
            appKeyU = "";
            appKeyV = "5e80f54d8d54d15bf0797f19";
            appKeyW = "5eaa3389234ae029bd11ed44";
        }
    }
}
