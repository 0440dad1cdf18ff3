/*
 * Static pass-through that formats a Method's details as a string via
 * ReflectUtils.getMethodDetails.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.helper.utils.ReflectUtils;

import java.lang.reflect.Method;

public class LibReflect {
    public static String getMethodDetails(Method method) {
        return ReflectUtils.getMethodDetails(method);
    }

}
