package cynotra.android.app;

import cynotra.CynoTraClass;
import cynotra.CynoTraMethod;

public class Service {
    public static Class<?> TYPE = CynoTraClass.load(Service.class, android.app.Service.class);

    /**
     * Raw CynoTraMethod with no parameter list given here, so the argument types are not fixed by
     * this declaration.
     */
    public static CynoTraMethod attach;
}
