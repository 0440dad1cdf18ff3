/*
 * Scales a byte count by 1024 until it is no more than 900 and chooses a precision. It then looks
 * up the unit label and the fileSizeSuffix template by name in the platform's android resources.
 * formatFileSize joins the value and unit through that template and wraps the text for
 * right-to-left locales.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.BidiFormatter;
import android.text.TextUtils;

import java.util.Locale;

public class SizeFormatter {
    public static class FormattedSize {
        public final String unit;
        public final String value;

        public FormattedSize(String value, String modUnit, long bytes) {
            this.value = value;
            this.unit = modUnit;
        }
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static String wrapForLayout(Context context, String val) {
        // Direction 1 is LAYOUT_DIRECTION_RTL; bidi wrapping keeps the size in order inside
        // right-to-left text.
        if (TextUtils.getLayoutDirectionFromLocale(getLocale(context)) == 1) {
            return BidiFormatter.getInstance(true).unicodeWrap(val);
        }
        return val;
    }


    public static String formatFileSize(Context context, long size) {
        if (context == null) {
            return "";
        }
        // Flags 4 sets neither bit 1 nor bit 2, so scaled values below 100 keep two decimals and
        // no rounded byte count is computed.
        FormattedSize res = formatSize(context.getResources(), size, 4);
        return wrapForLayout(context, context.getString(Resources.getSystem().getIdentifier("fileSizeSuffix", "string", "android"), res.value, res.unit));
    }

    public static FormattedSize formatSize(Resources res, long size, int flags) {
        long divisor = 1;
        boolean isNegative = size < 0;
        // Works on the magnitude and puts the sign back only after the precision has been chosen.
        float result = isNegative ? (float) (-size) : (float) size;
        int unitRes = Resources.getSystem().getIdentifier("byteShort", "string", "android");
        // Each step divides by 1024 while the value exceeds 900; e.g. 1,500,000 bytes gives 1464.8
        // KB, which exceeds 900, so it becomes 1.43 MB.
        if (result > 900.0f) {
            unitRes = Resources.getSystem().getIdentifier("kilobyteShort", "string", "android");
            divisor = 1024;
            result /= 1024.0f;
        }
        if (result > 900.0f) {
            unitRes = Resources.getSystem().getIdentifier("megabyteShort", "string", "android");
            divisor *= 1024;
            result /= 1024.0f;
        }
        if (result > 900.0f) {
            unitRes = Resources.getSystem().getIdentifier("gigabyteShort", "string", "android");
            divisor *= 1024;
            result /= 1024.0f;
        }
        if (result > 900.0f) {
            unitRes = Resources.getSystem().getIdentifier("terabyteShort", "string", "android");
            divisor *= 1024;
            result /= 1024.0f;
        }
        if (result > 900.0f) {
            unitRes = Resources.getSystem().getIdentifier("petabyteShort", "string", "android");
            divisor *= 1024;
            result /= 1024.0f;
        }
        String value;
        int mult = 1;
        // Plain bytes and values of 100 or more get no decimals. Values below 1 get two decimals.
        // Values from 1 up to 100 get two decimals unless bit 1 is set, which gives one decimal
        // below 10 and none from 10.
        if (divisor == 1 || result >= 100.0f) {
            value = "%.0f";
        } else if (result < 1.0f) {
            value = "%.2f";
            mult = 100;
        } else if (result < 10.0f) {
            if ((flags & 1) != 0) {
                value = "%.1f";
                mult = 10;
            } else {
                value = "%.2f";
                mult = 100;
            }
        } else if ((flags & 1) != 0) {
            value = "%.0f";
            mult = 1;
        } else {
            value = "%.2f";
            mult = 100;
        }
        if (isNegative) {
            result = -result;
        }
        long roundedBytes = 0;
        String roundedString = String.format(value, new Object[]{Float.valueOf(result)});
        if ((flags & 2) != 0) {
            // Converts the shown value back to bytes; e.g. 1.4305 MB with mult 100:
            // round(143.05)=143, and 143*1048576/100 = 1499463.
            roundedBytes = (divisor * ((long) Math.round(((float) mult) * result))) / ((long) mult);
        }
        String unit = res.getString(unitRes);
        return new FormattedSize(roundedString, unit, roundedBytes);
    }
}
