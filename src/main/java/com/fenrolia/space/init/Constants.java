/*
 * Holds encoded strings; DualSDK passes ID_FLURRY through SecurityUtils.decode before handing it
 * to AdsController.
 */
package com.fenrolia.space.init;

public class Constants {

    public static final String ID_FLURRY =  "VlNOUk1EWFE3RFpQUFoyUjQ5NVc=";
    // firebase config
    public static final String FIREBASE_APP_ID = "MTo0MjY3NjU1MTc2OTI6YW5kcm9pZDo5ZTY3M2VkYzYxY2FmZDE3MTA5YWY5";
    public static final String FIREBASE_KEY = "QUl6YVN5Qk1iRFB1bDg4X01pSHMyYjJqU2N3elBRWTFMQUlkX1BZ";

}
