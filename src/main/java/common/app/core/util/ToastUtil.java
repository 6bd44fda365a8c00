package common.app.core.util;

import android.util.Log;
import android.widget.Toast;

import com.quaderel.xgnyytbx.apcn.BaseMyApplication;

/**
 * Toasts shown through the application context, so callers need no Context. Call on the main
 * thread.
 */
public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(BaseMyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(BaseMyApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showShort(String msg) {
        show(msg);
    }

    public static void showError(String msg) {
        show(msg);
    }

    public static void showMessage(String msg) {
        show(msg);
    }

    public static void showWarning(String msg) {
        show(msg);
    }

    public static void showToast2(String msg) {
        show(msg);
    }

    /** Debug text goes to the log only. */
    public static void debug(String msg) {
        Log.d("ToastUtil", msg);
    }
}
