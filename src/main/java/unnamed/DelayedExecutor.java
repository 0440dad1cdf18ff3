package unnamed;

import android.app.Application;
import android.os.Handler;

/**
 * Runs the SDK's delayed work on the main thread.
 */
public class DelayedExecutor {
    public static Handler handler;

    public static void init(Application application) {
        handler = new Handler(application.getMainLooper());
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
