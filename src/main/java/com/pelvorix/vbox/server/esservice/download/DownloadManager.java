/*
 * Tracks download requests per virtual user id for a binder service, stores them in a
 * parcel-encoded file and maps download-complete broadcasts onto each request's notification
 * target. init builds the instance, loads the saved requests, then drops those whose id the
 * downloads content provider no longer lists. putRequest, fetchDownloads, getRequest and
 * resolveIntent share requestsByUser under its own lock, and a revision counter lets
 * fetchDownloads callers skip unchanged state. Saves go through a main-looper Handler that delays
 * and coalesces them, and listeners registered with addListener hear of removals from
 * resolveIntent.
 */
package com.pelvorix.vbox.server.esservice.download;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.interfaces.EsDownloadManager;
import com.pelvorix.vbox.client.iohook.VboxPaths;
import com.pelvorix.vbox.parcel.ESDownloadRequest;
import com.pelvorix.vbox.parcel.EsVbUserInfo;
import com.pelvorix.vbox.server.esservice.am.ActivityManagerProxy;
import com.pelvorix.vbox.os.LocalUserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class DownloadManager extends EsDownloadManager.EsDownloadManagerStub {

    private static final String CONFIG_FILE_NAME = ".downloadconfig";
    /**
     * Highest file layout version loadConfig accepts; older files are read and then rewritten at
     * this version.
     */
    private static final int CONFIG_VERSION = 1;
    /**
     * Lazily built by getOrCreate and separate from the object init stores in sInstance.
     */
    private static volatile DownloadManager instance;
    /**
     * Set by init and returned by getInstance, which yields null before init runs.
     */
    private static final AtomicReference<DownloadManager> sInstance = new AtomicReference<>();
    String TAG = "ESDonwloadManager";
    /**
     * Bumped on every putRequest; fetchDownloads compares it with the caller's last seen value,
     * and starting at 1 means a first call passing 0 gets the current list.
     */
    private volatile int revision = 1;
    private static final int MSG_SAVE_CONFIG = 1;
    private Handler handler;
    /**
     * Runs on the main looper; returning false lets the Handler's own handleMessage see the
     * message too.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SAVE_CONFIG) {
                saveConfig();
            }
            return false;
        }
    };
    private ActivityManagerProxy activityService;

    private DownloadManager(ActivityManagerProxy activityService) {
        this.activityService = activityService;
        this.handler = new Handler(Looper.getMainLooper(), messageCallback);
    }


    /**
     * Order matters: loadConfig must fill requestsByUser before syncWithProvider prunes requests
     * the provider no longer has.
     */
    public static void init() {
        DownloadManager downloadManager = new DownloadManager(ActivityManagerProxy.get());
        sInstance.set(downloadManager);
        downloadManager.loadConfig();
        downloadManager.syncWithProvider();
    }

    public static DownloadManager getInstance() {
        return sInstance.get();
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls build only one
     * object.
     */
    protected static DownloadManager getOrCreate(ActivityManagerProxy activityService) {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager(activityService);
                }
            }
        }
        return instance;
    }

    @Override
    public void cancelDownload(String tag) {

    }

    @Override
    public Intent resolveIntent(int vuid, Intent intent, ComponentName origin) {
        EsLog.d(TAG, " ok, I know download complete  %s ", origin.getPackageName());
        if (TextUtils.equals("android.intent.action.DOWNLOAD_COMPLETE", intent.getAction())) {
            long downloadId = intent.getLongExtra("extra_download_id", -1);
            if (downloadId > -1) {
                ESDownloadRequest request = null;
                synchronized (requestsByUser) {
                    List<ESDownloadRequest> userRequests = requestsByUser.get(vuid);
                    if (userRequests != null) {
                        for (ESDownloadRequest checkRequest : userRequests) {
                            if (checkRequest.id == downloadId) {
                                request = checkRequest;
                                break;
                            }
                        }
                    }
                }
                if (request == null) {
                    EsLog.d(TAG, "download complete interceptDownloadComplete null not find %s"
                            , origin.getClassName());
                    return null;
                }
                // Listeners hear of the removal as soon as the request is found, even if a later
                // check returns null; the request itself stays in requestsByUser.
                onDownloadRemoved(downloadId);
                if (!TextUtils.isEmpty(request.notificationPkg)) {
                    if (!TextUtils.equals(request.notificationPkg, origin.getPackageName())) {
                        EsLog.d("download complete interceptDownloadComplete null pkg not equal %s", origin.getClassName());
                        return null;
                    }
                    if (!TextUtils.isEmpty(request.notificationClass)) {
                        if (!TextUtils.equals(request.notificationClass, origin.getClassName())) {
                            EsLog.d(TAG, "download complete interceptDownloadComplete null notifyclass not equal %s", origin.getClassName());
                            return null;
                        }
                        intent = new Intent("android.intent.action.DOWNLOAD_COMPLETED");
                        intent.setClassName(request.notificationPkg, request.notificationClass);
                        if (request.notificationextras != null) {
                            intent.putExtra("notificationextras", request.notificationextras);
                        }
                        intent.setData(ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), request.id));
                        EsLog.d(TAG, "download complete build new intent %s", origin.getClassName());
                    }
                }
            }
        }
        return intent;
    }

    /**
     * Copies this vuid's requests into dst only when the revision has moved past lastVersion, and
     * returns the current revision for the next call; e.g. revision 3 with lastVersion 3 leaves
     * dst untouched.
     */
    @Override
    public int fetchDownloads(int vuid, int lastVersion, List<ESDownloadRequest> dst) {
        synchronized (requestsByUser) {
            if (this.revision > lastVersion && dst != null) {
                List<ESDownloadRequest> requests = requestsByUser.get(vuid);
                if (requests != null) {
                    dst.addAll(requests);
                }
            }
        }
        return this.revision;
    }

    /**
     * Appends without checking for an existing request with the same id, creates the user's list
     * on first use, and schedules a save in five seconds.
     */
    @Override
    public void putRequest(int vuid, ESDownloadRequest request) {
        synchronized (requestsByUser) {
            this.revision++;
            List<ESDownloadRequest> userRequests = requestsByUser.get(vuid);
            if (userRequests == null) {
                userRequests = new ArrayList<>();
                requestsByUser.put(vuid, userRequests);
            }
            userRequests.add(request);
        }
        EsLog.d(TAG, "DownloadManager enqueue id=%d pkg=%s npkg=%s ncls=%s nextr=%s",
                request.id, request.packageName, request.notificationPkg, request.notificationClass, request.notificationextras);
        scheduleSave(false);
    }

    /**
     * Compares packageName with each request's packageName field. The first match wins, and the
     * result is null when nothing matches or packageName is null.
     */
    @Override
    public ESDownloadRequest getRequest(int vuid, String packageName) {
        // The lock is held during the scan so putRequest cannot change the list mid-iteration.
        synchronized (requestsByUser) {
            ESDownloadRequest dst = null;
            List<ESDownloadRequest> requests = requestsByUser.get(vuid);
            if (requests != null && packageName != null) {
                for (ESDownloadRequest e : requests) {
                    if (packageName.equals(e.packageName)) {
                        dst = e;
                        break;
                    }
                }
            }
            return dst;
        }
    }

    /**
     * Wraps the given binder so calls arriving through the returned object reach it with the
     * incoming caller's identity cleared.
     */
    @Override
    public IBinder attachBinder(IBinder binder) {
        return new CallingIdentityBinder(binder);
    }


    /**
     * Removing the pending message first coalesces bursts: several requests within five seconds
     * produce one save, timed from the last call.
     */
    private void scheduleSave(boolean immediately) {
        handler.removeMessages(MSG_SAVE_CONFIG);
        handler.sendEmptyMessageDelayed(MSG_SAVE_CONFIG, (immediately ? 0 : 5000L));
    }

    /**
     * Guarded by its own monitor; callbacks run while it is held, so a listener must not add or
     * remove listeners from inside a callback, which would modify the list mid-iteration.
     */
    private List<DownloadListener> listeners = new ArrayList<>();

    /**
     * Null and already registered listeners, compared by equals, are ignored.
     */
    public void addListener(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeListener(DownloadListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public void onDownloadComplete(int uid, long downloadId, String pkg, String cls) {
        synchronized (listeners) {
            for (DownloadListener l : listeners) {
                l.onDownloadComplete(uid, downloadId, pkg, cls);
            }
        }
    }

    public void onDownloadsUpdated(long... downloadIds) {
        synchronized (listeners) {
            for (DownloadListener l : listeners) {
                l.onDownloadsUpdated(downloadIds);
            }
        }
    }

    /**
     * Called from resolveIntent once a completed download is matched to its request.
     */
    public void onDownloadRemoved(long downloadId) {
        synchronized (listeners) {
            for (DownloadListener l : listeners) {
                l.onDownloadRemoved(downloadId);
            }
        }
    }

    // 同步到downloadprovider
    private void syncWithProvider() {
        // Asks the downloads provider for all _id values and drops each stored request whose id is
        // not among them. An empty result clears all users' requests, a null cursor changes
        // nothing, and a save is scheduled only when something was removed.
        Context context = ProcessManager.get().getContext();
        Uri uri = Uri.parse("content://downloads/my_downloads");
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}
                , null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Set<Long> ids = new HashSet<>();
                // Column 0 is _id, the only column in the projection.
                int columnID = 0;
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(columnID);
                    ids.add(id);
                }
                boolean writeConfig = false;
                synchronized (requestsByUser) {
                    int N = requestsByUser.size();
                    for (int i = 0; i < N; i++) {
                        List<ESDownloadRequest> requests = requestsByUser.valueAt(i);
                        if (requests != null) {
                            Iterator<ESDownloadRequest> it = requests.iterator();
                            while (it.hasNext()) {
                                ESDownloadRequest request = it.next();
                                if (!ids.contains(request.id)) {
                                    it.remove();
                                    writeConfig = true;
                                }
                            }
                        }
                    }
                }
                if (writeConfig) {
                    scheduleSave(false);
                }
            } else {
                // Count is taken before clearing so a save is scheduled only if there was anything
                // to clear.
                int N = requestsByUser.size();
                synchronized (requestsByUser) {
                    requestsByUser.clear();
                }
                if (N > 0) {
                    scheduleSave(false);
                }
            }
            cursor.close();
        }
    }

    /***************************************************************
     * 数据
     **************************************************************/

    private final SparseArray<List<ESDownloadRequest>> requestsByUser = new SparseArray<>();


    /**
     * File layout, matching saveConfig: int version, int user count, then for each user an int
     * vuid, an int request count and that many parcelled requests. A newer version or a short read
     * aborts with the map left empty; an older version, or any user no longer known to
     * LocalUserManager, causes the file to be rewritten.
     */
    private void loadConfig() {
        requestsByUser.clear();
        File file = VboxPaths.getVboxFile(CONFIG_FILE_NAME);
        EsLog.d(TAG, "package config file %s", file.getAbsolutePath());

        if (!file.exists()) {
            EsLog.d(TAG, "DOWNLOAD_CONFIG file not found");
            return;
        }

        Parcel p = Parcel.obtain();
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] dat = new byte[(int) file.length()];
            int r = fis.read(dat);
            fis.close();
            // A single read that returns fewer bytes than the file length is treated as a failure
            // rather than retried.
            if (r != dat.length) {
                EsLog.e(TAG, "failed to read DOWNLOAD_CONFIG config");
                return;
            }
            p.unmarshall(dat, 0, dat.length);
            p.setDataPosition(0);

            int version = p.readInt();
            if (version > CONFIG_VERSION) {
                EsLog.w(TAG, "unsupported DOWNLOAD_CONFIG version : %d", version);
                return;
            }
            boolean updateConfig = version < CONFIG_VERSION;

            int n = p.readInt();
            List<EsVbUserInfo> users = LocalUserManager.get().getUsers(false);
            synchronized (requestsByUser) {
                for (int i = 0; i < n; i++) {
                    int vuid = p.readInt();
                    boolean exist = false;
                    for (EsVbUserInfo u : users) {
                        if (u.id == vuid) {
                            exist = true;
                            break;
                        }
                    }
                    // Requests are read even for unknown users, since the parcel is sequential and
                    // skipping them would misalign every later field; e.g. with users 0 and 5
                    // stored but only 0 existing, 5's list is read and then discarded.
                    int n1 = p.readInt();
                    List<ESDownloadRequest> list = new ArrayList<>();
                    for (int j = 0; j < n1; j++) {
                        ESDownloadRequest request = new ESDownloadRequest(p);
                        list.add(request);
                    }
                    if (exist) {
                        requestsByUser.put(vuid, list);
                    } else {
                        updateConfig = true;
                    }
                }
                // saveConfig runs synchronously here, and it can lock requestsByUser again because
                // Java monitors are reentrant.
                if (updateConfig) {
                    // 如果可以自动升级则升级
                    saveConfig();
                }
            }
        } catch (Exception e) {
            EsLog.e(TAG, "failed to load user package config");
            e.printStackTrace();
        } finally {
            // The parcel goes back to the pool on every path, including early returns and
            // exceptions.
            p.recycle();
        }
    }

    /**
     * Writes the layout loadConfig reads, holding the lock so the snapshot is consistent, and
     * overwrites the file in place; a failed write is only logged.
     */
    private void saveConfig() {
        synchronized (requestsByUser) {
            byte[] data;
            Parcel p = Parcel.obtain();
            try {
                p.writeInt(CONFIG_VERSION);
                int n = requestsByUser.size();
                p.writeInt(n);
                for (int i = 0; i < n; i++) {
                    p.writeInt(requestsByUser.keyAt(i));
                    List<ESDownloadRequest> list = requestsByUser.valueAt(i);
                    p.writeInt(list.size());
                    for (int j = 0; j < list.size(); j++) {
                        list.get(j).writeToParcel(p, 0);
                    }
                }
                // The marshalled bytes are taken before the finally block recycles the parcel back
                // to the pool.
                data = p.marshall();
            } finally {
                p.recycle();
            }

            File file = VboxPaths.getVboxFile(CONFIG_FILE_NAME);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                EsLog.e(TAG, "failed to save user package config");
                e.printStackTrace();
            }
        }
    }


    public interface DownloadListener {
        void onDownloadComplete(int vuid, long downloadId, String pkg, String cls);

        void onDownloadsUpdated(long... downloadIds);

        void onDownloadRemoved(long downloadId);
    }

    /**
     * Forwards each transaction to remote with the calling identity cleared, and restores it in
     * finally so later code on the thread sees the original caller again.
     */
    private static class CallingIdentityBinder extends Binder {

        private IBinder remote;

        public CallingIdentityBinder(IBinder remote) {
            this.remote = remote;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            final long id = Binder.clearCallingIdentity();
            try {
                return remote.transact(code, data, reply, flags);
            } finally {
                Binder.restoreCallingIdentity(id);
            }
        }

        /**
         * Returns null instead of throwing when the remote call fails.
         */
        @Override
        public String getInterfaceDescriptor() {
            final long id = Binder.clearCallingIdentity();
            try {
                return remote.getInterfaceDescriptor();
            } catch (RemoteException e) {
                return null;
            } finally {
                Binder.restoreCallingIdentity(id);
            }
        }
    }

    /**
     * Implements every callback as empty, so a subclass can override only the ones it needs.
     */
    public static class NoOpDownloadListener implements DownloadListener {

        @Override
        public void onDownloadComplete(int userId, long downloadId, String pkg, String cls) {

        }

        @Override
        public void onDownloadsUpdated(long... downloadIds) {

        }

        @Override
        public void onDownloadRemoved(long downloadId) {

        }
    }


}
