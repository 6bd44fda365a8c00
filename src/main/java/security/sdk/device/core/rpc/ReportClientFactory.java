/*
 * Static entry points that hand out shared client singletons for a context and key, returning null
 * when the context is null.
 */
package security.sdk.device.core.rpc;

import android.content.Context;

import security.sdk.device.core.provider.ReportClientProvider;
import security.sdk.device.core.provider.ReportServiceApi;

public class ReportClientFactory {
    public static ReportServiceApi getServiceApi(Context context, String key) {
        if (context == null) {
            return null;
        }

       return ReportClientProvider.getInstance(context, key);
    }

    public static ReportApi getReportApi(Context context, String key) {
        if (context == null) {
            return null;
        }

        return RpcReportClient.getInstance(context, key);
    }

    /**
     * Always returns null.
     */
    public static String getReportTag() {
        return null;
    }
}
