/*
 * Mirrors android.app.job.JobInfo, exposing handles for its target service ComponentName and its
 * int job id.
 */
package cynotra.android.app.job;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.os.Build;

import cynotra.CynoTraClass;
import cynotra.CynoTraInt;
import cynotra.CynoTraObject;

/**
 * TargetApi only quiets lint API-level checks; it does not stop the class from loading on older
 * releases.
 */
@SuppressWarnings("rawtypes")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobInfo {
    public static Class<?> TYPE = CynoTraClass.load(JobInfo.class, android.app.job.JobInfo.class);

    public static CynoTraObject<ComponentName> service;
    
    public static CynoTraInt jobId;
}
