package com.pelvorix.vbox.main.abs.helper;

/**
 * Helper a fragment keeps while attached; HomeFragment holds one field of this type.
 */
public class AttachedHelper {
}
