/*
 * Forwards every ContentProvider call made on a proxy URI to a real provider, resolved for one
 * virtual user. buildProxyUri packs the user id, the target authority and the whole encoded target
 * URI into three path segments under the "<clone package>.fileProviderProxy" authority. Each
 * override calls parseTarget to unpack them and resolve the provider, then getClient to get a
 * ContentProviderClient for it through ActivityManagerProxy, and finally repeats its own call on
 * the target URI. Any parse, lookup or remote failure becomes null, or 0 for the counting methods,
 * so a caller cannot tell an unreachable provider from an empty result.
 */
package com.pelvorix.vbox.client.stub;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelvorix.vbox.server.esservice.am.ActivityManagerProxy;
import com.pelvorix.vbox.server.esservice.pm.PackageManagerProxy;

import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.util.List;

import cynotra.android.content.ContentProviderNative;

public class FileProviderProxy extends ContentProvider {

    /**
     * Both service proxies are filled by ensureServices on first use, not in onCreate, and all
     * calls share them.
     */
    private ActivityManagerProxy activityService;
    private PackageManagerProxy packageService;

    public static Uri buildProxyUri(int userId, String authority, Uri uri) {
        return Uri.withAppendedPath(Uri.parse(String.format("content://%1$s.fileProviderProxy/%2$d/%3$s", ProxyConfig.CLONE_PACKAGE, userId, authority)), Uri.encode(uri.toString()));
    }

    @Override
    public boolean onCreate() {
        // Does no work here; the target is resolved again on each call.
        return true;
    }

    private void ensureServices() {
        // Fetches both proxies again if either one is still null.
        if (activityService == null || packageService == null) {
            activityService = ActivityManagerProxy.get();
            packageService = PackageManagerProxy.get();
        }
    }

    private ProxyTarget parseTarget(Uri uri) {
        ensureServices();
        // getPathSegments decodes each segment, so segment 2 comes back as the original target URI
        // string.
        List<String> segments = uri.getPathSegments();
        // Fewer than three segments means the URI does not follow the buildProxyUri layout;
        // segments after the third are ignored.
        if (segments == null || segments.size() < 3)
            return null;
        int userId;
        try {
            // A user segment that is not a number rejects the URI instead of throwing to the
            // caller.
            userId = Integer.parseInt(segments.get(0));
        } catch (Exception e) {
            return null;
        }
        String authority = segments.get(1);
        // The authority is looked up first through PackageManagerProxy and only after that in the
        // host's own package manager.
        ProviderInfo providerInfo = packageService.resolveContentProvider(authority, 0, 0);
        if (providerInfo == null) {
            providerInfo = getContext().getPackageManager().resolveContentProvider(authority, 0);
            if (providerInfo != null) {
                // A provider found through the host is kept only when PackageManagerProxy reports
                // its package installed for this user; otherwise the lookup counts as failed.
                if (!packageService.isAppInstalledAsUser(userId, providerInfo.packageName)) {
                    providerInfo = null;
                }
            }
        }
        if (providerInfo == null) {
            return null;
        }
        Uri targetUri;
        try {
            // The decoded string becomes the URI that every forwarded call uses.
            targetUri = Uri.parse(segments.get(2));
        } catch (Exception e) {
            return null;
        }
        return new ProxyTarget(userId, providerInfo, targetUri);

    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every forwarding method below takes the same three steps: unpack the target, get a
        // client, forward the call; it returns early at the first step that fails.
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.query(target.uri, projection, selection, selectionArgs, sortOrder);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    private ContentProviderClient getClient(ProxyTarget target) {
        ensureServices();
        // The provider's binder is acquired for the given user through ActivityManagerProxy; null
        // means no provider could be reached.
        IBinder iBinder = activityService.acquireProviderClient(target.userId, target.providerInfo);
        if (iBinder == null) {
            return null;
        }
        // Converts the raw binder into the IContentProvider interface that the client constructor
        // expects.
        IInterface iContentProvider = ContentProviderNative.asInterface.call(iBinder);
        if (iContentProvider == null) {
            return null;
        }
        // ContentProviderClient has no public constructor; wrap the provider interface through reflection
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                // From API 16 the constructor takes an extra boolean, passed here as true; below
                // that the two-argument form is used.
                Constructor<?> constructor = Class.forName("android.content.ContentProviderClient").getDeclaredConstructor(ContentResolver.class, Class.forName("android.content.IContentProvider"), boolean.class);
                constructor.setAccessible(true);
                return (ContentProviderClient) constructor.newInstance(getContext().getContentResolver(), iContentProvider, true);
            } catch (Exception e){
              // A reflection failure is only printed and falls through to the null return.
              e.printStackTrace();
            }
        } else {
            try {
                Constructor<?> constructor = Class.forName("android.content.ContentProviderClient").getDeclaredConstructor(ContentResolver.class, Class.forName("android.content.IContentProvider"));
                constructor.setAccessible(true);
                return (ContentProviderClient) constructor.newInstance(getContext().getContentResolver(), iContentProvider);
            } catch (Exception e){
              e.printStackTrace();
            }
        }

        // Reached only when the reflection branch throws.
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.getType(target.uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.insert(target.uri, values);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            // 0 means no rows were deleted, and is also returned when the target could not be
            // reached.
            return 0;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return 0;
        }
        try {
            return contentProviderClient.delete(target.uri, selection, selectionArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            // As with delete, 0 covers both "nothing updated" and "target unreachable".
            return 0;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return 0;
        }
        try {
            return contentProviderClient.update(target.uri, values, selection, selectionArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri canonicalize(Uri uri) {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            // Both canonicalize and uncanonicalize are marked for API 19, the level where they
            // exist on the client.
            return contentProviderClient.canonicalize(target.uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public Uri uncanonicalize(Uri uri) {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.uncanonicalize(target.uri);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return 0;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return 0;
        }
        try {
            // Passes the whole array in one call and returns the target's insert count, or 0 on
            // failure.
            return contentProviderClient.bulkInsert(target.uri, values);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            // A RemoteException becomes null, but a FileNotFoundException thrown by the target
            // passes through to the caller.
            return contentProviderClient.openFile(target.uri, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            // The cancellation signal is passed to the target, so cancelling here cancels the open
            // there.
            return contentProviderClient.openFile(target.uri, mode, signal);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.openAssetFile(target.uri, mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.openAssetFile(target.uri, mode, signal);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.getStreamTypes(target.uri, mimeTypeFilter);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            // The client exposes this call under the name openTypedAssetFileDescriptor.
            return contentProviderClient.openTypedAssetFileDescriptor(target.uri, mimeTypeFilter, opts);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal) throws FileNotFoundException {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            return contentProviderClient.openTypedAssetFileDescriptor(target.uri, mimeTypeFilter, opts, signal);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T args, PipeDataWriter<T> func) throws FileNotFoundException {
        // Not forwarded: the base ContentProvider implementation runs unchanged, inside this
        // process.
        return super.openPipeHelper(uri, mimeType, opts, args, func);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        ProxyTarget target = parseTarget(uri);
        if (target == null) {
            return null;
        }
        ContentProviderClient contentProviderClient = getClient(target);
        if (contentProviderClient == null) {
            return null;
        }
        try {
            // Same as the plain query, but also passes on the cancellation signal.
            return contentProviderClient.query(target.uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Holds what parseTarget resolved: the virtual user id, the provider to reach, and the decoded
     * target URI that forwarded calls use.
     */
    private static class ProxyTarget {
        public int userId;
        public ProviderInfo providerInfo;
        public Uri uri;

        public ProxyTarget(int userId, ProviderInfo providerInfo, Uri uri) {
            this.userId = userId;
            this.providerInfo = providerInfo;
            this.uri = uri;
        }
    }
}
