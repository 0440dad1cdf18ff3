/*
 * Gives clones the engine's download service and keeps one DownloadHandler per cloned package in a
 * static map, creating each handler on first request. A handler records the ids of downloads that
 * its own package inserted. When one of those ids is removed, it tells the DownloadManager, and
 * ids it never recorded are ignored. The insert and query hooks let every request through
 * unchanged.
 */
package com.pelvorix.vbox.client.remote;

import android.content.ContentValues;
import android.content.Context;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.interfaces.EsDownloadManager;
import com.pelvorix.vbox.server.esservice.download.DownloadManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A clone's way to the engine's download service, and the per-package handlers that keep track of
 * the downloads each cloned app started.
 */
public class RemoteAppHelper {
    private static final RemoteAppHelper INSTANCE = new RemoteAppHelper();
    /**
     * Static and shared by all callers, and guarded by locking the map itself.
     */
    private static final Map<String, DownloadHandler> handlers = new HashMap<>();

    public static RemoteAppHelper get() {
        return INSTANCE;
    }

    public EsDownloadManager getService() {
        return DownloadManager.getInstance();
    }

    /** The handler of a cloned package; null for a package that is not cloned. */
    public static DownloadHandler forPackage(String packageName) {
        // Returning null here means only cloned packages get a handler, so other packages never
        // enter the map.
        if (packageName == null || ProcessManager.get().getInstalledAppInfo(packageName, 0) == null) {
            return null;
        }
        synchronized (handlers) {
            DownloadHandler handler = handlers.get(packageName);
            // The handler is created and stored inside the same lock, so two threads asking at the
            // same time get the same handler.
            if (handler == null) {
                handler = new DownloadHandler(packageName);
                handlers.put(packageName, handler);
            }
            return handler;
        }
    }

    /** The downloads one cloned package started. */
    public static class DownloadHandler {
        private final String packageName;
        private final Set<Long> downloads = new HashSet<>();

        DownloadHandler(String packageName) {
            this.packageName = packageName;
        }

        /** The values to insert, or null to refuse the download. */
        public ContentValues filterInsert(ContentValues values, String hostPackage) {
            return values;
        }

        /** True when the insert was taken care of here and is not to be recorded. */
        public boolean handleInsert(Context context, ContentValues values, long id) {
            return false;
        }

        public synchronized void trackDownload(ContentValues values, long id, String pkg) {
            // An id is recorded only when pkg matches this handler's package, so downloads of
            // other packages are ignored.
            if (packageName.equals(pkg)) {
                downloads.add(id);
            }
        }


        public void removeDownload(long id) {
            boolean removed;
            synchronized (this) {
                removed = downloads.remove(id);
            }
            // The manager is called outside the handler's lock, so its work never runs while this
            // handler is locked.
            DownloadManager manager = DownloadManager.getInstance();
            // Only ids that this handler recorded are reported, and each one only once, since
            // remove succeeds only the first time.
            if (removed && manager != null) {
                manager.onDownloadRemoved(id);
            }
        }

        public void removeDownloads(long[] ids) {
            for (long id : ids) {
                removeDownload(id);
            }
        }

        /** Queries go through unchanged; their rows are filtered per package afterwards. */
        public void adjustQuery(Object[] args, int selectionIndex, int selectionArgsIndex) {
        }
    }
}
