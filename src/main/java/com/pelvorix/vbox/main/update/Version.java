/*
 * Immutable dotted numeric version that compares part by part as integers, treating missing
 * trailing parts as 0. The constructor rejects empty or malformed strings, so split and parseInt
 * later see only digits. equals agrees with compareVersion, so versions that compare as equal are
 * equal.
 */
package com.pelvorix.vbox.main.update;

import android.text.TextUtils;

public class Version implements Comparable {
    private String version;

    @SuppressWarnings("NullableProblems")
    @Override
    public int compareTo(Object o) {
        // Casts without checking, so a non-Version argument throws ClassCastException.
        return compareVersion((Version) o);
    }

    public final String getVersion() {
        return this.version;
    }

    /*
     * version必须为数字和点组成,如: 1.0, 1.0.0, 1.23.456 是合法的版本号, 而 1A, 1.d, v.1.f 是非法的版本号.
     */
    public Version(String version) {
        if (TextUtils.isEmpty(version))
            throw new IllegalArgumentException("Version can not be null");
        // Accepts one or more digit runs joined by single dots. Signs, spaces and leading or
        // trailing dots are rejected.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    /******
     * 比较两个版本
     * @param anotherVersion  另外一个版本
     * @return 当前版本高于另一版本（或另一版本为null）返回1，低于返回-1，相同返回0
     */
    public int compareVersion(Version anotherVersion) {
        if (anotherVersion == null) {
            return 1;
        }
        String[] thisParts = this.getVersion().split("\\.");
        String[] thatParts = anotherVersion.getVersion().split("\\.");
        // Example: "1.2" against "1.10" compares 2 with 10 and returns -1. "1.0" against "1.0.0"
        // pads the shorter one with 0 and returns 0. A part beyond int range makes parseInt throw
        // NumberFormatException.
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        if (this.getClass() != that.getClass())
            return false;
        // The same-class check above makes the cast safe, and "1.0" equals "1.0.0" here.
        return this.compareVersion((Version) that) == 0;
    }
}
