/*
 * Mirrors android.app.job.JobParameters with handles for the int job id, the PersistableBundle
 * extras and the callback IBinder.
 */
package cynotra.android.app.job;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;

import cynotra.CynoTraClass;
import cynotra.CynoTraInt;
import cynotra.CynoTraObject;

/**
 * The class literal in TYPE needs JobParameters at compile time; TargetApi affects lint checks
 * only.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobParameters {
    public static Class<?> TYPE = CynoTraClass.load(JobParameters.class, android.app.job.JobParameters.class);

    public static CynoTraInt jobId;
    public static CynoTraObject<PersistableBundle> extras;
    public static CynoTraObject<IBinder> callback;
}
