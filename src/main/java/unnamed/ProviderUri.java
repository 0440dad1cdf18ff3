package unnamed;

import android.content.Context;

public class ProviderUri {
    public static String buildAuthority(Context context) {
        return "content://" + context.getPackageName() + "";
    }
}
