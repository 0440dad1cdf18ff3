/*
 * Calls a content provider method through a client that is fetched with a short retry, and
 * releases that client afterwards. From API 17 callProvider goes through such a client; on older
 * releases it calls ContentResolver.call directly.
 */
package com.bellevo.ui.task;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

@SuppressWarnings("deprecation")
public class ProviderUtils {
    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ContentProviderClient client = null;
            try {
                // If no client is obtained after the retries, client.call throws
                // NullPointerException, which is caught, so the method returns null; the finally
                // block releases only a non-null client.
                client = acquireClient(context, uri);
                return client.call(method, arg, extras);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (client != null) {
                    client.release();
                }
            }
            return null;
        } else {
            return context.getContentResolver().call(uri, method, arg, extras);
        }
    }

    /**
     * Tries once, then up to five more times with a 100 ms sleep before each, so a missing
     * provider blocks the calling thread for about 500 ms before null is returned.
     */
    public static ContentProviderClient acquireClient(Context context, Uri uri) {
        ContentProviderClient client = obtainClient(context, uri);
        if (client == null) {
            for (int i = 0; i < 5 && client == null; i++) {
                SystemClock.sleep(100);
                client = obtainClient(context, uri);
            }
        }
        return client;
    }

    /**
     * Same retry as the Uri form, keyed by an authority string.
     */
    public static ContentProviderClient acquireClient(Context context, String auth) {
        ContentProviderClient client = obtainClient(context, auth);
        if (client == null) {
            for (int i = 0; i < 5 && client == null; i++) {
                SystemClock.sleep(100);
                client = obtainClient(context, auth);
            }
        }
        return client;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static ContentProviderClient obtainClient(Context context, Uri uri) {
        // On API 16 and later an unstable client is used, so the death of the provider's process
        // does not also end this process; older releases only offer the stable client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return context.getContentResolver().acquireUnstableContentProviderClient(uri);
        } else {
            return context.getContentResolver().acquireContentProviderClient(uri);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static ContentProviderClient obtainClient(Context context, String auth) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return context.getContentResolver().acquireUnstableContentProviderClient(auth);
        } else {
            return context.getContentResolver().acquireContentProviderClient(auth);
        }
    }
}
