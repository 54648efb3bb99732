package lib.common.util.errors.report.internal.logging;

import android.util.Log;

/**
 * Logs the exceptions that the app catches and carries on from.
 */
public class ThrowableUtil {
    public static void log(Throwable throwable) {
        Log.e("ThrowableUtil", "caught", throwable);
    }
}
