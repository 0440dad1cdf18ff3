/*
 * Intercepts calls on the system location service binder and, in installHooks, picks by Android
 * version which service methods get a handler. Most custom handlers first ask ProcessManager's
 * package manager whether ThemeBase.getCurrentPackage() holds ACCESS_FINE_LOCATION; if not, they
 * set a fixed result (null, false or 0) and return true, otherwise they defer to the MethodHook
 * parent. requestLocationUpdates and removeUpdates share the listenerWrappers map, so an app
 * listener is swapped for the same ListenerWrapper on every request and that wrapper can be handed
 * back on removal. The wrapper maps the older listener callbacks onto the newer list-based
 * interface and relabels "network" fixes as "gps".
 */
package com.pelvorix.vbox.client.hook.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.ILocationListener;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ThemeBase;
import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.client.hook.provider.MethodHook;
import com.pelvorix.vbox.client.hook.binder.BinderServiceHook;
import com.pelvorix.vbox.helper.compat.BuildCompat;
import com.pelvorix.vbox.helper.utils.EsLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import cynotra.android.location.LocationRequestL;

/**
 * Hooks the system "location" service binder.
 */
public class LocationServiceHook extends BinderServiceHook {

    /**
     * Passed to the parent constructor as the service name this hook is bound to.
     */
    public static final String LOCATION_SERVICE = "location";

    public static final String FUSED_PROVIDER = "fused";
    public static final String NETWORK_PROVIDER = "network";
    public static final String PASSIVE_PROVIDER = "passive";

    /**
     * Keyed by the app's own listener; each value is the wrapper registered with the service in
     * its place. Reads and writes are done under a lock on the map itself. Entries are added only
     * by RequestUpdatesHook and removed only by RemoveUpdatesHook, so a listener that is never
     * removed keeps its wrapper here.
     */
    private Map<ILocationListener, ListenerWrapper> listenerWrappers = new HashMap<>();

    public LocationServiceHook(Context context, IInterface service) {
        super(context, service, LOCATION_SERVICE);
    }


    /**
     * At most one of the four SDK branches runs. M and newer gets the fullest table, where
     * getProviderProperties, getLastLocation, addGpsStatusListener and, from N,
     * registerGnssStatusCallback are gated on fine-location permission. Below M, getLastLocation
     * and addGpsStatusListener get the plain replaceLastPackage handler, and nothing is gated
     * except requestLocationUpdates.
     */
    @Override
    protected void installHooks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            methodHooks.put("getProviderProperties", new FineLocationGuard());
            methodHooks.put("requestLocationUpdates", new RequestUpdatesHook());
            methodHooks.put("removeUpdates", new RemoveUpdatesHook());
            methodHooks.put("requestGeofence", MethodHook.replaceLastPackage());
            methodHooks.put("removeGeofence", MethodHook.replaceLastPackage());
            methodHooks.put("getLastLocation", new LastLocationHook());
            methodHooks.put("addGpsStatusListener", new GpsStatusHook());
            methodHooks.put("addGpsMeasurementsListener", MethodHook.replaceLastPackage());
            methodHooks.put("addGpsNavigationMessageListener", MethodHook.replaceLastPackage());
            methodHooks.put("addTestProvider", MethodHook.replaceLastPackage());
            methodHooks.put("removeTestProvider", MethodHook.replaceLastPackage());
            methodHooks.put("setTestProviderLocation", MethodHook.replaceLastPackage());
            methodHooks.put("clearTestProviderLocation", MethodHook.replaceLastPackage());
            methodHooks.put("setTestProviderEnabled", MethodHook.replaceLastPackage());
            methodHooks.put("clearTestProviderEnabled", MethodHook.replaceLastPackage());
            methodHooks.put("setTestProviderStatus", MethodHook.replaceLastPackage());
            methodHooks.put("clearTestProviderStatus", MethodHook.replaceLastPackage());
            // From N the Gnss names are added alongside the Gps ones, not in place of them, so
            // both sets stay hooked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                methodHooks.put("registerGnssStatusCallback", new GnssStatusHook());
                methodHooks.put("addGnssMeasurementsListener", MethodHook.replaceLastPackage());
                methodHooks.put("addGnssNavigationMessageListener", MethodHook.replaceLastPackage());
            }
            if (BuildCompat.isAtLeastQ()) {
                // From Q on, these calls never reach the service and return fixed values: a batch
                // size of 0, failed batching registration and injection, a capabilities value of
                // 1 before S (from S on that call returns an object and reaches the service),
                // and null for void calls.
                methodHooks.put("setExtraLocationControllerPackageEnabled", new ConstantResultHook(null));
                methodHooks.put("setExtraLocationControllerPackage", new ConstantResultHook(null));
                methodHooks.put("getGnssBatchSize", new ConstantResultHook(0));
                methodHooks.put("addGnssBatchingCallback", new ConstantResultHook(false));
                methodHooks.put("startGnssBatch", new ConstantResultHook(true));
                methodHooks.put("flushGnssBatch", new ConstantResultHook(null));
                methodHooks.put("stopGnssBatch", new ConstantResultHook(true));
                methodHooks.put("injectLocation", new ConstantResultHook(false));
                methodHooks.put("injectGnssMeasurementCorrections", new ConstantResultHook(null));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    methodHooks.put("getGnssCapabilities", new ConstantResultHook(1L));
                }
            }

        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SDK 21 and 22: no permission guards apart from RequestUpdatesHook's, but update
            // requests and removals still go through the wrapper-tracking hooks.
            methodHooks.put("requestLocationUpdates", new RequestUpdatesHook());
            methodHooks.put("removeUpdates", new RemoveUpdatesHook());
            methodHooks.put("requestGeofence", MethodHook.replaceLastPackage());
            methodHooks.put("removeGeofence", MethodHook.replaceLastPackage());
            methodHooks.put("getLastLocation", MethodHook.replaceLastPackage());
            methodHooks.put("addGpsStatusListener", MethodHook.replaceLastPackage());
            methodHooks.put("addGpsMeasurementsListener", MethodHook.replaceLastPackage());
            methodHooks.put("addGpsNavigationMessageListener", MethodHook.replaceLastPackage());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // SDK 18 to 20: as the branch above, without the Gps measurements and navigation
            // message listeners.
            methodHooks.put("requestLocationUpdates", new RequestUpdatesHook());
            methodHooks.put("removeUpdates", new RemoveUpdatesHook());
            methodHooks.put("requestGeofence", MethodHook.replaceLastPackage());
            methodHooks.put("removeGeofence", MethodHook.replaceLastPackage());
            methodHooks.put("getLastLocation", MethodHook.replaceLastPackage());
            methodHooks.put("addGpsStatusListener", MethodHook.replaceLastPackage());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // SDK 17 only: the smallest table, without addGpsStatusListener.
            methodHooks.put("requestLocationUpdates", new RequestUpdatesHook());
            methodHooks.put("removeUpdates", new RemoveUpdatesHook());
            methodHooks.put("requestGeofence", MethodHook.replaceLastPackage());
            methodHooks.put("removeGeofence", MethodHook.replaceLastPackage());
            methodHooks.put("getLastLocation", MethodHook.replaceLastPackage());

        }

        // Runs after the chain, which has no branch for SDK 16. On an SDK 16 device reporting
        // release "4.1.2", this block alone fills the table, using plain replaceLastPackage
        // handlers, including for the ...PI names and getLastKnownLocation. Other SDK 16 releases,
        // and older SDKs, get no hooks.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && TextUtils.equals(Build.VERSION.RELEASE, "4.1.2")) {
            methodHooks.put("requestLocationUpdates", MethodHook.replaceLastPackage());
            methodHooks.put("requestLocationUpdatesPI", MethodHook.replaceLastPackage());
            methodHooks.put("removeUpdates", MethodHook.replaceLastPackage());
            methodHooks.put("removeUpdatesPI", MethodHook.replaceLastPackage());
            methodHooks.put("addProximityAlert", MethodHook.replaceLastPackage());
            methodHooks.put("getLastKnownLocation", MethodHook.replaceLastPackage());
        }
    }

    /**
     * Returns true unconditionally, whatever the SDK or package.
     */
    @Override
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Registered for getProviderProperties from M on. A package without fine-location permission
     * gets null; a granted one goes to the parent's handling with its arguments untouched.
     */
    private class FineLocationGuard extends MethodHook {
        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, Context context) {
            if (ProcessManager.get().getPackageManager().checkPermission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    ThemeBase.getCurrentPackage()) != PackageManager.PERMISSION_GRANTED) {
                setResult(null);
                return true;
            }

            return super.beforeCall(proxy, method, args, context);
        }
    }
    private class RequestUpdatesHook extends MethodHook {
        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, Context context) {
            EsLog.d("locupdates", "location updates recv");
            // Answer 0 without calling through when fine location is not granted or when running as Google Play services
            if (ProcessManager.get().getPackageManager().checkPermission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    ThemeBase.getCurrentPackage()) != PackageManager.PERMISSION_GRANTED
                    || ("com.google.android.gms".equals(ThemeBase.getCurrentPackage()))
            ) {
                setResult(Integer.valueOf(0));
                return true;
            }

            // With no arguments there is nothing to rewrite, so the call goes straight to the
            // parent.
            if (args == null || args.length <= 0) {
                return super.beforeCall(proxy, method, args, context);
            }
            // Edits the request object in place through the reflective LocationRequestL accessors:
            // the work source is cleared and the hide-from-app-ops flag is forced to false. It is
            // skipped when TYPE did not resolve or args[0] is some other type.
            if (args[0] != null && LocationRequestL.TYPE != null && LocationRequestL.TYPE.isAssignableFrom(args[0].getClass())) {
                LocationRequestL.mWorkSource.set(args[0], null);
                LocationRequestL.mHideFromAppOps.set(args[0], false);
            }
            // Only a trailing String is replaced. For example, (request, listener, "x") becomes
            // (request, listener, the context's package name); a call whose last argument is not a
            // String keeps it.
            if (args[args.length - 1] instanceof String) {
                args[args.length - 1] = context.getPackageName();
            }

            // Each app listener always maps to the same wrapper. If it is registered twice, the
            // service sees one binder twice, and a later removeUpdates can find that wrapper. A
            // null or non-listener second argument passes untouched.
            if (args[1] != null && args[1] instanceof ILocationListener) {
                synchronized (listenerWrappers) {
                    ListenerWrapper wrapper = listenerWrappers.get(args[1]);
                    if (wrapper == null) {
                        wrapper = new ListenerWrapper((ILocationListener) args[1]);
                        listenerWrappers.put((ILocationListener) args[1], wrapper);
                    }
                    args[1] = wrapper;
                }

            }
            return super.beforeCall(proxy, method, args, context);
        }
    }

    /**
     * Registered wherever RequestUpdatesHook is, so removals undo the listener swap made on the
     * request side.
     */
    private class RemoveUpdatesHook extends MethodHook {
        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, Context context) {

            if (args == null || args.length <= 0) {
                return super.beforeCall(proxy, method, args, context);
            }
            if (args[0] != null && args[0] instanceof ILocationListener) {
                synchronized (listenerWrappers) {
                    // remove, not get, drops the mapping. A listener that was never wrapped, or
                    // was already removed, goes to the service as the app's own object. After a
                    // first removal, a second removeUpdates therefore passes the raw listener.
                    ListenerWrapper wrapper = listenerWrappers.remove(args[0]);
                    if (wrapper != null) {
                        args[0] = wrapper;
                    }
                }
            }
            // Same trailing-String replacement as on the request side, done after the listener
            // swap.
            if (args[args.length - 1] instanceof String) {
                args[args.length - 1] = context.getPackageName();
            }
            return super.beforeCall(proxy, method, args, context);
        }
    }

    /**
     * Forwards to the app's listener, reporting "network" fixes as "gps".
     */
    private static class ListenerWrapper extends ILocationListener.Stub {
        /**
         * The app's listener; every callback ends up on its newer, list-based methods.
         */
        private ILocationListener delegate;

        public ListenerWrapper(ILocationListener listener) {
            delegate = listener;
        }

        // The listener interface before SDK 31 (S); SDK 35's three methods follow.
        public void onLocationChanged(Location location) throws RemoteException {
            // The Location is relabelled in place, so the delegate receives the same object with
            // its provider changed. For example, "network" becomes "gps", while "fused" or
            // "passive" pass as they are.
            if (location != null && "network".equals(location.getProvider())) {
                location.setProvider("gps");
            }
            // A single fix is wrapped in a one-element list with a null completion callback. A
            // null location is forwarded as a list holding null.
            delegate.onLocationChanged(java.util.Collections.singletonList(location), null);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) throws RemoteException {
            // status updates no longer exist
        }

        /**
         * The older enabled/disabled pair collapse into one call that carries a boolean: true
         * here, false in onProviderDisabled.
         */
        public void onProviderEnabled(String provider) throws RemoteException {
            delegate.onProviderEnabledChanged(provider, true);
        }

        public void onProviderDisabled(String provider) throws RemoteException {
            delegate.onProviderEnabledChanged(provider, false);
        }

        @Override
        public void onLocationChanged(java.util.List<Location> locations, android.os.IRemoteCallback onComplete) throws RemoteException {
            // Each element of the batch is relabelled in place. The whole list and its completion
            // callback then go on unchanged.
            for (Location location : locations) {
                if (location != null && "network".equals(location.getProvider())) {
                    location.setProvider("gps");
                }
            }
            delegate.onLocationChanged(locations, onComplete);
        }

        @Override
        public void onProviderEnabledChanged(String provider, boolean enabled) throws RemoteException {
            delegate.onProviderEnabledChanged(provider, enabled);
        }

        @Override
        public void onFlushComplete(int requestCode) throws RemoteException {
            delegate.onFlushComplete(requestCode);
        }
    }

    /**
     * Registered for addGpsStatusListener from M on. A denied package gets Boolean false instead
     * of a registration result.
     */
    private class GpsStatusHook extends MethodHook {
        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, Context context) {
            if (ProcessManager.get().getPackageManager().checkPermission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    ThemeBase.getCurrentPackage()) != PackageManager.PERMISSION_GRANTED) {
                setResult(Boolean.valueOf(false));
                return true;
            }
            return super.beforeCall(proxy, method, args, context);
        }
    }

    /**
     * Registered for getLastLocation from M on. A denied package gets null; a granted one has its
     * trailing String argument replaced by the context's package name before the parent runs.
     */
    private class LastLocationHook extends MethodHook {
        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, Context context) {
            if (ProcessManager.get().getPackageManager().checkPermission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    ThemeBase.getCurrentPackage()) != PackageManager.PERMISSION_GRANTED) {
                setResult(null);
                return true;
            }
            if (args[args.length - 1] instanceof String) {
                args[args.length - 1] = context.getPackageName();
            }
            return super.beforeCall(proxy, method, args, context);
        }
    }

    /**
     * Registered for registerGnssStatusCallback from N on, with -1 passed to ReplacePackageArg.
     * The permission check comes first, so a denied call returns false without invoking the
     * parent's beforeCall.
     */
    private class GnssStatusHook extends MethodHook.ReplacePackageArg {
        public GnssStatusHook() {
            super(-1);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, Context context) {
            if (ProcessManager.get().getPackageManager().checkPermission(
                    "android.permission.ACCESS_FINE_LOCATION",
                    ThemeBase.getCurrentPackage()) != PackageManager.PERMISSION_GRANTED) {
                setResult(Boolean.valueOf(false));
                return true;
            }
            return super.beforeCall(proxy, method, args, context);
        }
    }

    /**
     * Ignores the proxy, method and arguments, so every call gets the same stored object. A null
     * value is allowed and is what the void methods in the Q table use.
     */
    private class ConstantResultHook extends MethodHook {

        private Object constantValue;

        public ConstantResultHook(Object value) {
            constantValue = value;
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, Context context) {
            setResult(constantValue);
            return true;
        }
    }
}
