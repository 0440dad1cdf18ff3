/*
 * Mirrors android.content.BroadcastReceiver and, through three nested mirrors, its PendingResult
 * class. All three nested mirrors target the same PendingResult class; they differ only in which
 * fields they declare and in the parameter list given for ctor. The outer mirror adds
 * getPendingResult and setPendingResult, which read and replace a receiver's PendingResult.
 * Because each nested class loads on its first use, only the variant a caller touches is resolved.
 */
package cynotra.android.content;

import android.os.Bundle;
import android.os.IBinder;

import cynotra.OpenMethodParams;
import cynotra.CynoTraBoolean;
import cynotra.CynoTraClass;
import cynotra.CynoTraConstructor;
import cynotra.CynoTraInt;
import cynotra.CynoTraMethod;
import cynotra.CynoTraObject;
import cynotra.android.app.IActivityManager;

@SuppressWarnings("rawtypes")
public class BroadcastReceiver {
    public static Class<?> Class = CynoTraClass.load(BroadcastReceiver.class, android.content.BroadcastReceiver.class);

    /**
     * Variant with mSendingUser but no mFlags; its constructor list has eight entries, ending in
     * IBinder then int.
     */
    public static class PendingResultJBMR1 {
        public static Class<?> Class =
                CynoTraClass.load(PendingResultJBMR1.class, android.content.BroadcastReceiver.PendingResult.class);

        public static CynoTraInt mType;

        public static CynoTraInt mResultCode;

        public static CynoTraObject<String> mResultData;

        public static CynoTraObject<Bundle> mResultExtras;

        public static CynoTraBoolean mOrderedHint;

        public static CynoTraBoolean mFinished;

        public static CynoTraInt mSendingUser;

        public static CynoTraBoolean mAbortBroadcast;

        public static CynoTraBoolean mInitialStickyHint;

        public static CynoTraObject<IBinder> mToken;

        /**
         * Order matters: int, String, Bundle, int, two booleans, IBinder, int, so a nine-entry or
         * seven-entry list will not match this variant.
         */
        @OpenMethodParams({int.class, String.class, Bundle.class, int.class, boolean.class, boolean.class,
                IBinder.class, int.class})
        public static CynoTraConstructor<android.content.BroadcastReceiver.PendingResult> ctor;

        /**
         * The parameter type given is the IActivityManager mirror class from cynotra.android.app,
         * not a framework type.
         */
        @OpenMethodParams(IActivityManager.class)
        public static CynoTraMethod sendFinished;
    }

    /**
     * Variant that adds mFlags next to mSendingUser; it targets the same PendingResult class as
     * the other two.
     */
    public static class PendingResultMNC {
        public static Class<?> Class =
                CynoTraClass.load(PendingResultMNC.class, android.content.BroadcastReceiver.PendingResult.class);

        public static CynoTraInt mType;

        public static CynoTraInt mResultCode;

        public static CynoTraObject<String> mResultData;

        public static CynoTraObject<Bundle> mResultExtras;

        public static CynoTraBoolean mOrderedHint;

        public static CynoTraBoolean mFinished;

        public static CynoTraInt mFlags;

        public static CynoTraInt mSendingUser;

        public static CynoTraBoolean mAbortBroadcast;

        public static CynoTraBoolean mInitialStickyHint;

        public static CynoTraObject<IBinder> mToken;

        /**
         * Nine entries: the eight-entry list of PendingResultJBMR1 followed by one more int.
         */
        @OpenMethodParams({int.class, String.class, Bundle.class, int.class, boolean.class, boolean.class,
                IBinder.class, int.class, int.class})
        public static CynoTraConstructor<android.content.BroadcastReceiver.PendingResult> ctor;

        @OpenMethodParams(IActivityManager.class)
        public static CynoTraMethod sendFinished;
    }

    /**
     * Variant with neither mSendingUser nor mFlags; its seven-entry constructor list ends at
     * IBinder.
     */
    public static class PendingResult {
        public static Class<?> Class =
                CynoTraClass.load(PendingResult.class, android.content.BroadcastReceiver.PendingResult.class);

        public static CynoTraInt mType;

        public static CynoTraInt mResultCode;

        public static CynoTraObject<String> mResultData;

        public static CynoTraObject<Bundle> mResultExtras;

        public static CynoTraBoolean mOrderedHint;

        public static CynoTraBoolean mFinished;

        public static CynoTraBoolean mAbortBroadcast;

        public static CynoTraBoolean mInitialStickyHint;

        public static CynoTraObject<IBinder> mToken;

        @OpenMethodParams({int.class, String.class, Bundle.class, int.class, boolean.class, boolean.class,
                IBinder.class})
        public static CynoTraConstructor<android.content.BroadcastReceiver.PendingResult> ctor;

        @OpenMethodParams(IActivityManager.class)
        public static CynoTraMethod sendFinished;
    }

    /**
     * Declared with no parameter list and typed to return the framework PendingResult.
     */
    public static CynoTraMethod<android.content.BroadcastReceiver.PendingResult> getPendingResult;

    /**
     * Takes one framework PendingResult and returns nothing, so it can install an instance made
     * through one of the ctor handles above.
     */
    @OpenMethodParams(android.content.BroadcastReceiver.PendingResult.class)
    public static CynoTraMethod<Void> setPendingResult;
}
