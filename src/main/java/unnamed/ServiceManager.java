/*
 * Starts and stops the SDK's VpnService and shares its state with the rest of the process. init
 * must run before start, getApp or getContext. The running service registers itself through
 * setRunning, and stop prefers that instance.
 */
package unnamed;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.caltavik.auro.vsdk.bg.BaseService;
import com.caltavik.auro.vsdk.bg.VpnService;

/**
 * Starts and stops the SDK's VPN service and holds what it shares with the app: the service's
 * state and listeners, the notification's content intent, the application.
 */
public class ServiceManager {
    public static final ServiceManager INSTANCE = new ServiceManager();

    private static Application app;
    /**
     * The notification's content intent, set by setNotificationIntent. It stays null until set.
     */
    private static PendingIntent contentIntent;
    private static Handler handler;
    /**
     * One Data for the process. Its listeners registry is what HostBinder attaches hosts to.
     */
    private static final BaseService.Data data = new BaseService.Data();
    /**
     * The live service, or null. Read and written only while holding the ServiceManager class
     * lock.
     */
    private static VpnService running;

    public static void init(Application application) {
        app = application;
    }

    public static void setNotificationIntent(PendingIntent intent) {
        contentIntent = intent;
    }

    public static PendingIntent getContentIntent() {
        return contentIntent;
    }

    public static synchronized Handler getHandler() {
        // Built on first use, bound to the main looper, so posted work runs on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static Application getApp() {
        return app;
    }

    public static Context getContext() {
        // The Application itself, or null before init.
        return app;
    }

    public static BaseService.Data getData() {
        return data;
    }

    /** Called by the service when it starts and ends. */
    public static synchronized void setRunning(VpnService service) {
        running = service;
    }

    public static void start() {
        app.startService(new Intent(app, VpnService.class));
    }

    public static void stop() {
        VpnService service;
        // running is read under the lock, but stopRunning is called after the lock is released, so
        // the service can call setRunning(null) while stopping without waiting on this lock.
        synchronized (ServiceManager.class) {
            service = running;
        }
        if (service != null) {
            service.stopRunning();
        } else if (app != null) {
            app.stopService(new Intent(app, VpnService.class));
        }
    }
}
