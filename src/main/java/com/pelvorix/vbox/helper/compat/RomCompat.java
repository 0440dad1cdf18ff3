/*
 * True when RomUtils reports either ROM family, so callers need a single branch for both.
 */
package com.pelvorix.vbox.helper.compat;

import com.pelvorix.vbox.main.util.RomUtils;

/**
 * Vendor ROMs that the file code treats apart.
 */
public class RomCompat {
    public static boolean isSpecialRom() {
        return RomUtils.isMiui() || RomUtils.isHuawei();
    }
}
