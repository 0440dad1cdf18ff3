/*
 * Intercepts download-provider calls from apps running inside the host and keeps per-app download
 * bookkeeping. For each hooked method a HookBase subclass is built with the argument positions of
 * the caller package, URI, values or selection, and these positions shift by one between API
 * levels. beforeCall swaps the caller package for the host package and keeps the original in a
 * thread-local. Each onCall then adjusts values or the query, and afterCall reads that
 * thread-local to update the caller's handler from RemoteAppHelper. Query results are rebuilt as a
 * MirrorCursor holding only the rows recorded for the caller or not recorded at all.
 */
package com.pelvorix.vbox.client.hook.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.client.remote.RemoteAppHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.parcel.ESDownloadRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cynotra.android.providers.Downloads;

public class DownloadProviderHook extends ContentProviderHook {
    private static String TAG = "DownloadProviderHookOuter";

    public DownloadProviderHook(Context hostContext, IInterface base) {
        super(hostContext, base);
    }

    @Override
    protected void registerHooks() {
        // From API 18 the binder methods take the calling package as argument 0, so every index is
        // one higher than in the older layout below. For example, delete's URI sits at 1 instead
        // of 0 and its selection args at 3 instead of 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Constructor argument orders differ per hook. BulkInsertHook and InsertHook take
            // (caller, uri, values, minimum length). UpdateHook takes (caller, values, minimum
            // length, uri, selection args). DeleteHook takes (caller, minimum length, uri,
            // selection args). QueryHook takes (caller, uri, minimum length, selection, selection
            // args). FileOpenHook takes (caller, minimum length, uri).
            hooks.put("bulkInsert", new BulkInsertHook(0, 1, 2, 3));
            hooks.put("update", new UpdateHook(0, 2, 5, 1, 4));
            hooks.put("insert", new InsertHook(0, 1, 2, 3));
            hooks.put("delete", new DeleteHook(0, 4, 1, 3));
            hooks.put("query", new QueryHook(0, 1, 5, 3, 4));
            hooks.put("openFile", new FileOpenHook(0, 3, 1));
            hooks.put("openAssetFile", new FileOpenHook(0, 3, 1));
            hooks.put("openTypedAssetFile", new FileOpenHook(0, 4, 1));
            // canonicalize and uncanonicalize are registered only above API 18, and they use the
            // shifted layout.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                hooks.put("canonicalize", new FileOpenHook(0, 2, 1));
                hooks.put("uncanonicalize", new FileOpenHook(0, 2, 1));
            }
        } else {
            // A caller index of -1 means there is no package argument, so HookBase leaves the
            // arguments alone and uses the current package from ThemeBase.
            hooks.put("bulkInsert", new BulkInsertHook(-1, 0, 1, 2));
            hooks.put("update", new UpdateHook(-1, 1, 4, 0, 3));
            hooks.put("insert", new InsertHook(-1, 0, 1, 2));
            hooks.put("delete", new DeleteHook(-1, 3, 0, 2));
            hooks.put("query", new QueryHook(-1, 0, 4, 2, 3));
            hooks.put("openFile", new FileOpenHook(-1, 2, 0));
            hooks.put("openAssetFile", new FileOpenHook(-1, 2, 0));
            hooks.put("openTypedAssetFile", new FileOpenHook(-1, 3, 0));
        }
        // getType has no caller index on any API level; its URI is at 0 and it needs at least one
        // argument.
        hooks.put("getType", new HookBase(-1, 0, 1));

    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Only reorders constructor arguments; it gets the base package swap and all_downloads rewrite
     * with no onCall of its own.
     */
    private static class FileOpenHook extends HookBase {

        private FileOpenHook(int callerIndex, int len, int uriIndex) {
            super(callerIndex, uriIndex, len);
        }
    }

    /**
     * packageIndex and uriIndex are argument positions, with -1 meaning absent. Argument arrays
     * shorter than minLength are passed on untouched.
     */
    private static class HookBase extends MethodHook {
        int packageIndex;
        int uriIndex;
        /**
         * Thread-local because one hook instance serves every thread. beforeCall stores the
         * original caller here, and afterCall of the same call on the same thread reads it back.
         */
        ThreadLocal<String> callerPackage;
        int minLength;


        public HookBase(int callerIndex, int uriIndex, int min) {
            packageIndex = callerIndex;
            minLength = min;
            this.uriIndex = uriIndex;
            callerPackage = new ThreadLocal<>();
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, Context context) {
            EsLog.d(TAG, "method %s  call", method.getName());
            // Cleared first so that a call returning early (null or short args) leaves null
            // behind. afterCall then skips its bookkeeping rather than reuse a package from an
            // earlier call on this thread.
            callerPackage.set(null);
            boolean ret = super.beforeCall(who, method, args, context);

            if (args != null) {
                // A short argument array does not match the expected layout, so no index is
                // touched and the base result is returned.
                if (args.length < minLength) {
                    return ret;
                }

                String pkg = null;
                // The provider sees the host package while the app's own package is kept for
                // bookkeeping. A null or non-String slot is left as it is.
                if (packageIndex > -1 && args[packageIndex] instanceof String) {
                    pkg = (String) args[packageIndex];
                    args[packageIndex] = ProcessManager.get().getHostPackageName();
                }
                // With no usable package argument (old layout, null or empty), the current package
                // from ThemeBase stands in.
                if (TextUtils.isEmpty(pkg)) {
                    pkg = com.pelvorix.vbox.client.ThemeBase.get().getCurrentPackage();
                }
                callerPackage.set(pkg);

                // all_downloads URIs are redirected to the caller's own downloads
                if (uriIndex > -1 && args[uriIndex] != null
                        && (args[uriIndex] instanceof Uri)) {
                    Uri uri = (Uri) args[uriIndex];
                    if (uri != null && TextUtils.equals(uri.getScheme(), "content")
                            && TextUtils.equals(uri.getAuthority(), "downloads")) {
                        if (uri.getPath() != null && uri.getPath().startsWith("/all_downloads")) {
                            String path = uri.getPath();
                            path = path.replace("all_downloads", "my_downloads");
                            args[uriIndex] = Uri.parse(String.format("content://downloads" + path));
                        }
                    }
                }

                // Once the arguments are long enough, the subclass's onCall decides whether to
                // short-circuit; ret from the base is not used on this path.
                return onCall(who, method, args, context, pkg);
            } else {
                return ret;
            }
        }

        /**
         * Default answer: do not short-circuit, so the real call proceeds. Subclasses edit args
         * and then return this.
         */
        protected boolean onCall(Object who, Method method, Object[] args, Context context, String pkg) {
            return false;
        }
    }

    private static class DeleteHook extends HookBase {
        /**
         * Position of the selection-args array. Its entries are parsed as download ids when the
         * URI does not end in one.
         */
        int idsIndex;

        private DeleteHook(int callerIndex, int len, int uriIndex, int idsIndex) {
            super(callerIndex, uriIndex, len);
            this.idsIndex = idsIndex;
        }

        @Override
        protected Object afterCall(Object who, Method method, Object[] args, Object rawRet, Context context) {
            // Bookkeeping runs only when the provider reports at least one deleted row and the
            // arguments match the layout. A result of 0 or a non-Integer goes straight to the
            // base.
            if (rawRet instanceof Integer && args != null && args.length >= minLength) {
                int ret = (Integer) rawRet;
                if (ret <= 0) {
                    return super.afterCall(who, method, args, rawRet, context);
                }
                String pkg = callerPackage.get();
                if (pkg != null && uriIndex > -1 && args[uriIndex] instanceof Uri) {
                    RemoteAppHelper.DownloadHandler thmesSettings = RemoteAppHelper.forPackage(pkg);
                    if (thmesSettings != null) {
                        Uri uri = (Uri) args[uriIndex];
                        long id = -1;
                        boolean needParseArgIds = true;
                        try {
                            // A URI ending in a positive number names one download, so
                            // .../my_downloads/42 removes id 42. A non-numeric segment throws and
                            // is swallowed. Such a segment, or an id of 0 or below, falls through
                            // to the selection-args array.
                            id = Long.parseLong(uri.getLastPathSegment());
                            if (id > 0) {
                                thmesSettings.removeDownload(id);
                                needParseArgIds = false;
                            }
                        } catch (Exception e) {

                        }

                        // idsIndex > 0 excludes 0 as well as -1, and a failed parse of any id
                        // skips the bulk removal entirely.
                        if (needParseArgIds && idsIndex > 0 && args[idsIndex] instanceof String[]) {
                            long[] ids = parseIds((String[]) args[idsIndex]);
                            if (ids != null && ids.length > 0) {
                                thmesSettings.removeDownloads(ids);
                            }
                        }
                    }
                }
            }
            return super.afterCall(who, method, args, rawRet, context);
        }
    }

    /**
     * Parses each string as a long id, all or nothing. {"3","7"} gives {3,7}, {"3","x"} gives
     * null, a null array gives null and an empty array gives an empty result.
     */
    private static long[] parseIds(String[] arg) {
        if (arg != null) {
            long[] ids = new long[arg.length];
            try {
                for (int i = 0; i < ids.length; i++) {
                    long id = Long.parseLong(arg[i]);
                    ids[i] = id;
                }
            } catch (Throwable e) {
                ids = null;
            }
            return ids;
        }
        return null;
    }

    /**
     * Passes a fixed copy of the update's values to the provider. After the call, if the update
     * marked rows as deleted, it drops those ids from the caller's tracked downloads.
     */
    private static class UpdateHook extends HookBase {

        int valuesIndex;
        int idsIndex;

        public UpdateHook(int callerIndex, int valuesIndex, int len, int uriIndex, int idsIndex) {
            super(callerIndex, uriIndex, len);
            this.valuesIndex = valuesIndex;
            this.idsIndex = idsIndex;
        }

        @Override
        protected boolean onCall(Object who, Method method, Object[] args, Context context, String pkg) {
            EsLog.e(TAG, "update " + Arrays.toString(args));
            if (valuesIndex > -1 && args[valuesIndex] instanceof ContentValues) {
                ContentValues values = (ContentValues) args[valuesIndex];
                // args now holds the copy, so afterCall reads the fixed values. These keep every
                // key of the original, including the deleted flag.
                args[valuesIndex] = fixValues(context, values);
            }
            return super.onCall(who, method, args, context, pkg);
        }

        @Override
        protected Object afterCall(Object who, Method method, Object[] args, Object rawRet, Context context) {

            if (rawRet instanceof Integer && args != null && args.length >= minLength) {
                int ret = (Integer) rawRet;
                if (ret <= 0) {
                    return super.afterCall(who, method, args, rawRet, context);
                }
                String pkg = callerPackage.get();
                if (pkg != null && valuesIndex > -1 && args[valuesIndex] instanceof ContentValues && uriIndex > -1 && args[uriIndex] instanceof Uri) {
                    RemoteAppHelper.DownloadHandler thmesSettings = RemoteAppHelper.forPackage(pkg);
                    if (thmesSettings != null) {
                        ContentValues contentValues = (ContentValues) args[valuesIndex];
                        Object deleted = contentValues.get(Downloads.COLUMN_DELETED.get());
                        // Only an update setting the deleted column to the Integer 1 counts as a
                        // deletion. Ids are then resolved as in DeleteHook: first a numeric last
                        // URI segment, otherwise the selection-args ids.
                        if (deleted instanceof Integer && (int) deleted == 1) {
                            Uri uri = (Uri) args[uriIndex];
                            long id = -1;
                            boolean needParseArgIds = true;
                            try {
                                id = Long.parseLong(uri.getLastPathSegment());
                                if (id > 0) {
                                    thmesSettings.removeDownload(id);
                                    needParseArgIds = false;
                                }
                            } catch (Exception e) {

                            }

                            if (needParseArgIds && idsIndex > 0 && args[idsIndex] instanceof String[]) {
                                long[] ids = parseIds((String[]) args[idsIndex]);
                                if (ids != null && ids.length > 0) {
                                    thmesSettings.removeDownloads(ids);
                                }
                            }
                        }
                    }
                }
            }
            return super.afterCall(who, method, args, rawRet, context);
        }
    }

    private static class BulkInsertHook extends HookBase {
        int valuesArrayIndex;

        private BulkInsertHook(int callerIndex, int uriIndex, int valuesArrayIndex, int len) {
            super(callerIndex, uriIndex, len);
            this.valuesArrayIndex = valuesArrayIndex;
        }

        @Override
        protected boolean onCall(Object who, Method method, Object[] args, Context context, String pkg) {
            int index = valuesArrayIndex;
            // Each element of the caller's array is replaced in place by its fixed copy before the
            // provider sees it.
            if (index > -1 && args[index] instanceof ContentValues[]) {
                ContentValues[] valuesArr = (ContentValues[]) args[index];
                for (int i = 0; i < valuesArr.length; i++) {
                    valuesArr[i] = fixValues(context, valuesArr[i]);
                }
            }
            return super.onCall(who, method, args, context, pkg);
        }
    }

    private static class InsertHook extends HookBase {
        int valuesIndex;
        /**
         * Request built in onCall from the app's notification fields and completed with the new
         * download id in afterCall on the same thread.
         */
        ThreadLocal<ESDownloadRequest> pendingRequest;

        public InsertHook(int callerIndex, int uriIndex, int valuesIndex, int len) {
            super(callerIndex, uriIndex, len);
            this.valuesIndex = valuesIndex;
            pendingRequest = new ThreadLocal<>();
        }

        @Override
        protected boolean onCall(Object who, Method method, Object[] args, Context context, String pkg) {
            EsLog.e("download-insert", "args1 " + Arrays.toString(args));
            // Reset so that a request left by an earlier insert on this thread is never committed
            // under this insert's id.
            pendingRequest.set(null);
            if (valuesIndex > -1 && args[valuesIndex] instanceof ContentValues) {
                ContentValues values = (ContentValues) args[valuesIndex];
                String uri = values.getAsString("uri");
                // An insert whose uri value contains this host is routed to the handler of a fixed
                // package rather than the caller's. The recorded request and afterCall still use
                // the original caller from callerPackage.
                if (uri != null && uri.contains("android.clients.google.com")) {
                    pkg = "com.android.vending";
                }
                // Recorded before fixValues so the request keeps the notification package the app
                // supplied, not the host package written into the copy.
                recordRequest(values);
                ContentValues newValues = fixValues(context, values);
                RemoteAppHelper.DownloadHandler handler = RemoteAppHelper.forPackage(pkg);
                if (handler != null) {
                    // The handler may rewrite the values or return null to reject the insert.
                    newValues = handler.filterInsert(newValues, ProcessManager.get().getHostPackageName());
                    if (newValues == null) {
                        // rejected insert: answer with an invalid download uri
                        setResult(Uri.parse("content://downloads/my_downloads/-1"));
                        return true;
                    }
                }
                args[valuesIndex] = newValues;
            }
            EsLog.e("download-insert", "args2 " + Arrays.toString(args));
            return super.onCall(who, method, args, context, pkg);
        }

        @Override
        protected Object afterCall(Object who, Method method, Object[] args, Object rawRet, Context context) {
            EsLog.e("download-insert", "args3 " + Arrays.toString(args));
            String pkg = callerPackage.get();
            // Runs only when the provider returned a URI and a caller was recorded. The URI's last
            // segment is the new id, so .../my_downloads/57 gives 57.
            if (rawRet instanceof Uri && pkg != null && valuesIndex > -1 && args[valuesIndex] instanceof ContentValues) {
                RemoteAppHelper.DownloadHandler handler = RemoteAppHelper.forPackage(pkg);
                if (handler != null) {
                    ContentValues values = (ContentValues) args[valuesIndex];
                    long id = Long.parseLong(((Uri) rawRet).getLastPathSegment());
                    // When the handler does not take over the insert itself, the pending request
                    // is stored with its id and the download is tracked under the caller.
                    if (!handler.handleInsert(context, values, id)) {
                        commitRequest(id);
                        handler.trackDownload(values, id, pkg);
                    }
                }
            }
            EsLog.e("download-insert", "args4 " + Arrays.toString(args));
            return super.afterCall(who, method, args, rawRet, context);
        }

        /**
         * Copies the three notification keys only when present; absent keys leave those request
         * fields unset.
         */
        private void recordRequest(ContentValues values) {
            ESDownloadRequest request = new ESDownloadRequest();
            request.packageName = callerPackage.get();
            if (values.containsKey("notificationclass")) {
                request.notificationClass = values.getAsString("notificationclass");
            }
            if (values.containsKey("notificationpackage")) {
                request.notificationPkg = values.getAsString("notificationpackage");
            }
            if (values.containsKey("notificationextras")) {
                request.notificationextras = values.getAsString("notificationextras");
            }
            pendingRequest.set(request);
        }

        /**
         * Relies on recordRequest having run earlier on this thread, because it stamps the id onto
         * that request before sending it. A RemoteException is only printed, so the insert result
         * is unaffected.
         */
        private void commitRequest(long id) {
            ESDownloadRequest request = pendingRequest.get();
            request.id = id;
            try {
                RemoteAppHelper.get().getService().putRequest(0, request);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns its argument unchanged; file-scheme URIs are only logged.
     */
    private static Uri checkFileUri(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            EsLog.d(TAG, " path: %s maybe need to get real path to check DETERMINED!!!!!", uri.getPath());
        }
        return uri;
    }

    /**
     * Works on a copy so the caller's ContentValues is left as it was. notificationpackage is
     * overwritten with the host package only when the key exists. Each String value starting with
     * "file" is round-tripped through Uri.parse and toString. Any exception returns the original
     * values.
     */
    private static ContentValues fixValues(Context context, ContentValues values) {
        try {
            ContentValues newValues = new ContentValues(values);
            if (newValues.containsKey("notificationpackage")) {
                String pkg = ProcessManager.get().getHostPackageName();
                newValues.put("notificationpackage", pkg);
            }

            // Iterates the original while writing to the copy, so the entry set being walked is
            // never modified.
            Set<Map.Entry<String, Object>> set = values.valueSet();
            for (Map.Entry<String, Object> entry : set) {
                String k = entry.getKey();
                Object v = entry.getValue();
                if (v != null && v instanceof String) {
                    String s = (String) v;
                    if (s.startsWith("file")) {
                        s = checkFileUri(Uri.parse(s)).toString();
                        newValues.put(k, s);
                    }
                }
            }
            return newValues;
        } catch (Exception e) {
            e.printStackTrace();
            return values;
        }
    }

    /**
     * MatrixCursor that holds the filtered rows but forwards observer registration and close to
     * the source cursor. Clients of the copy still receive change notifications from the
     * provider's cursor, and closing the copy also closes the source.
     */
    private static class MirrorCursor extends MatrixCursor {
        Cursor source;

        public MirrorCursor(String[] columnNames, int initialCapacity) {
            super(columnNames, initialCapacity);
        }

        public MirrorCursor(String[] columnNames) {
            super(columnNames);
        }

        public MirrorCursor(String[] columnNames, Cursor mirrorSources) {
            this(columnNames);
            this.source = mirrorSources;
        }

        public MirrorCursor(String[] columnNames, int initialCapacity, Cursor mirrorSources) {
            this(columnNames, initialCapacity);
            this.source = mirrorSources;
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            super.registerContentObserver(observer);
            if (source != null) {
                source.registerContentObserver(observer);
            }
        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {
            super.unregisterContentObserver(observer);
            if (source != null) {
                source.unregisterContentObserver(observer);
            }
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (source != null) {
                source.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (source != null) {
                source.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public void close() {
            super.close();
            if (source != null) {
                source.close();
                // Cleared so a second close does not reach the source again.
                source = null;
            }
        }
    }

    private static class QueryHook extends HookBase {
        int selectionIndex = -1;
        int selectionArgIndex = -1;
        /**
         * pendingSelection holds the app's selection captured before adjustQuery, and requestsById
         * caches recorded requests by download id. lastQueryId is the marker passed to
         * fetchDownloads.
         */
        ThreadLocal<QuerySelection> pendingSelection;
        Map<Long, ESDownloadRequest> requestsById;
        int lastQueryId = 0;


        public QueryHook(int callerIndex, int uriIndex, int len, int selectionIndex, int selectionArgIndex) {
            super(callerIndex, uriIndex, len);
            this.selectionIndex = selectionIndex;
            this.selectionArgIndex = selectionArgIndex;
            pendingSelection = new ThreadLocal<>();
            requestsById = new HashMap<>();
        }

        @Override
        protected boolean onCall(Object who, Method method, Object[] args, Context context, String pkg) {
            // Captured first, with its own copy of the selection args, so that filterCursor later
            // matches against what the app asked for even after adjustQuery rewrites args.
            QuerySelection sel = QuerySelection.fromArgs(args, selectionIndex, selectionArgIndex);
            pendingSelection.set(sel);

            // Only a selection given as a String or as a query-arguments Bundle is handed to the
            // caller's handler for adjustment.
            if (args != null && selectionArgIndex >= 0 && (args[selectionIndex] instanceof String
                    || args[selectionIndex] instanceof Bundle)) {
                int pos = selectionArgIndex;
                if (pos >= 0) {
                    String callerPackage = this.callerPackage.get();
                    if (callerPackage != null) {
                        RemoteAppHelper.DownloadHandler themesettings = RemoteAppHelper.forPackage(callerPackage);
                        if (themesettings != null) {
                            themesettings.adjustQuery(args, selectionIndex, pos);
                        }
                    }
                }
            }
            return super.onCall(who, method, args, context, pkg);
        }

        @Override
        protected Object afterCall(Object who, Method method, Object[] args, Object rawRet, Context context) {
            // Non-cursor results, null included, pass through unchanged.
            if (rawRet instanceof Cursor) {
                rawRet = filterCursor((Cursor) rawRet);
            }
            return super.afterCall(who, method, args, rawRet, context);
        }

        /**
         * Asks the remote service for requests past lastQueryId. The map is rebuilt from the
         * returned list only when the marker moved forward, e.g. from 5 to 8; otherwise the old
         * map stays. The marker is stored either way, and after a RemoteException neither changes.
         */
        private void refreshRequests() {
            try {
                List<ESDownloadRequest> list = new ArrayList<>();
                int localId = RemoteAppHelper.get().getService().fetchDownloads(0, lastQueryId, list);
                if (localId > lastQueryId) {
                    Map<Long, ESDownloadRequest> map = new HashMap<Long, ESDownloadRequest>();
                    for (ESDownloadRequest req : list) {
                        map.put(req.id, req);
                    }
                    requestsById = map;
                }
                lastQueryId = localId;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // keeps only rows that belong to the calling package (and notification class, if queried by it)
        private Cursor filterCursor(Cursor rawCursor) {
            Cursor filteredCursor = rawCursor;
            QuerySelection sel = pendingSelection.get();
            String pkg = callerPackage.get();
            if (sel != null && pkg != null) {
                String nc = null;
                // nc is set only for a selection that, with spaces removed, equals
                // notificationclass=?. For example, "notificationclass = ?" with args {"X"} gives
                // nc X. Any other selection filters by package alone.
                if (!TextUtils.isEmpty(sel.selection) && TextUtils.equals(
                        "notificationclass=?", sel.selection.replaceAll(" ", "")) &&
                        sel.selectionArgs != null && sel.selectionArgs.length > 0) {
                    nc = sel.selectionArgs[0];
                }

                int count = rawCursor.getCount();
                if (count > 0) {
                    int cursorIndex = -1;
                    List<String> schema = new ArrayList<>();
                    int columnCount = rawCursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        String columnName = rawCursor.getColumnName(i);
                        if (TextUtils.equals("_id", columnName)) {
                            cursorIndex = i;
                        }
                        schema.add(columnName);
                    }

                    // With no _id column, or with no rows, the provider's cursor is returned as it
                    // is.
                    if (cursorIndex >= 0) {
                        refreshRequests();
                        MirrorCursor mirrorCursor = new MirrorCursor(schema.toArray(new String[schema.size()]), count, rawCursor);
                        while (rawCursor.moveToNext()) {
                            long id = rawCursor.getLong(cursorIndex);
                            ESDownloadRequest req = null;
                            synchronized (requestsById) {
                                req = requestsById.get(id);
                            }
                            // Rows with no recorded request are kept. Recorded rows stay only when
                            // their package equals the caller and, if nc is set, their
                            // notification class equals nc.
                            if (req == null || (TextUtils.equals(req.packageName, pkg) &&
                                    (TextUtils.isEmpty(nc) || TextUtils.equals(req.notificationClass, nc)))) {
                                MirrorCursor.RowBuilder rowBuilder = mirrorCursor.newRow();
                                for (int k = 0; k < schema.size(); k++) {
                                    // Values are copied column by column by storage type; a type
                                    // outside the five known ones is only logged.
                                    int type = rawCursor.getType(k);
                                    switch (type) {
                                        case Cursor.FIELD_TYPE_NULL:
                                            rowBuilder.add(null);
                                            break;
                                        case Cursor.FIELD_TYPE_INTEGER:
                                            rowBuilder.add(rawCursor.getLong(k));
                                            break;
                                        case Cursor.FIELD_TYPE_FLOAT:
                                            rowBuilder.add(rawCursor.getFloat(k));
                                            break;
                                        case Cursor.FIELD_TYPE_STRING:
                                            rowBuilder.add(rawCursor.getString(k));
                                            break;
                                        case Cursor.FIELD_TYPE_BLOB:
                                            rowBuilder.add(rawCursor.getBlob(k));
                                            break;
                                        default:
                                            EsLog.d(TAG, " cursor value type %d", type);
                                            break;
                                    }
                                }
                            }
                        }
                        // Both cursors are rewound to before the first row so the caller reads the
                        // copy from the start. rawCursor stays open because the MirrorCursor
                        // closes it.
                        rawCursor.moveToPosition(-1);
                        mirrorCursor.moveToPosition(-1);
                        filteredCursor = mirrorCursor;
                        EsLog.d("DownloadProviderHook", "download query replaced " + "new count=%d original count=%d ", mirrorCursor.getCount(), rawCursor.getCount());
                    }
                }
            }
            return filteredCursor;
        }
    }

    private static class QuerySelection {
        public String selection;
        public String[] selectionArgs;

        /**
         * Selection and args come from String and String[] slots, or from a query-arguments
         * Bundle, which takes precedence and gives an empty selection when its key is absent. The
         * args are copied, and an empty array becomes null. Null args or a negative index give an
         * instance with both fields null.
         */
        public static QuerySelection fromArgs(Object[] args, int selectionIndex, int argsIndex) {
            String[] arg = null;
            String sel = null;
            if (args != null && selectionIndex >= 0 && argsIndex >= 0) {
                if (args[selectionIndex] instanceof String) {
                    sel = (String) args[selectionIndex];
                }

                if (args[argsIndex] instanceof String[]) {
                    arg = (String[]) args[argsIndex];
                }
                if (args[selectionIndex] instanceof Bundle) {
                    Bundle bundle = (Bundle) args[selectionIndex];
                    sel = bundle.getString("android:query-arg-sql-selection", "");
                    arg = bundle.getStringArray("android:query-arg-sql-selection-args");
                }
            }
            final QuerySelection querySelection = new QuerySelection();
            querySelection.selection = sel;
            if (arg != null && arg.length > 0) {
                querySelection.selectionArgs = new String[arg.length];
                System.arraycopy(arg, 0, querySelection.selectionArgs, 0, arg.length);
            }
            return querySelection;
        }
    }
}
