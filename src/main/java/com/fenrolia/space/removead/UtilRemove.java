/*
 * Supplies the billing license key and the single ad-removal product ID.
 */
package com.fenrolia.space.removead;

public class UtilRemove {
    public static String getLicenseKey(){
        return "YOUR_LICENSE_KEY";
    }

    public static String getProductID(){
        return "android.test.purchased";
    }
}
