/*
 * Mirrors LocationRequest, giving access to its work source and its mHideFromAppOps boolean.
 */
package cynotra.android.location;

import android.os.WorkSource;

import cynotra.CynoTraBoolean;
import cynotra.CynoTraClass;
import cynotra.CynoTraObject;

/**
 * If the class is not found, TYPE and both holders stay null.
 */
public class LocationRequestL {
    public static Class<?> TYPE = CynoTraClass.load(LocationRequestL.class, "android.location.LocationRequest");

    public static CynoTraObject<WorkSource> mWorkSource;

    public static CynoTraBoolean mHideFromAppOps;
}
