/*
 * Builds one call() request to a content provider that may live in another process. The authority
 * picks the provider, setMethod names the method and putArg fills a Bundle with typed values. call
 * sends the request through the ContentResolver and returns the provider's Bundle. Any failure
 * becomes null, so callers must check for it.
 */
package com.pelvorix.vbox.client.ipc;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Calls between the engine's processes, made through a content provider's call().
 */
public class StateCallbacks {

    /** One call to the provider with the given authority: a method name and its arguments. */
    public static class ProxyStateListener {
        private final Context context;
        private final String authority;
        /**
         * There is one Bundle per builder, so putting a key twice keeps the last value, and
         * reusing a builder sends all earlier arguments again.
         */
        private final Bundle args = new Bundle();
        private String method;

        public ProxyStateListener(Context context, String authority) {
            this.context = context;
            this.authority = authority;
        }

        public ProxyStateListener setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * Only String, Integer, Long, Boolean, int[] and Parcelable values are accepted, and
         * anything else, null included, throws IllegalArgumentException before any call is made.
         */
        public ProxyStateListener putArg(String key, Object value) {
            if (value instanceof String) {
                args.putString(key, (String) value);
            } else if (value instanceof Integer) {
                args.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                args.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                args.putBoolean(key, (Boolean) value);
            } else if (value instanceof int[]) {
                args.putIntArray(key, (int[]) value);
            } else if (value instanceof Parcelable) {
                args.putParcelable(key, (Parcelable) value);
            } else {
                throw new IllegalArgumentException("unsupported argument " + key);
            }
            return this;
        }

        /** The provider's answer, or null when there is no such provider or the call failed. */
        public Bundle call() {
            try {
                return context.getContentResolver().call(Uri.parse("content://" + authority), method, null, args);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
