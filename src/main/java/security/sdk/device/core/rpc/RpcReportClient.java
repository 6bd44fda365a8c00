/*
 * Sends logs and data reports through remote service proxies built once per process from a context
 * and key. reportData turns the asynchronous upload into a blocking call: under a class-wide lock
 * it clears the static lastResult, starts a ReportUploadTask thread, then polls lastResult every
 * 50 ms until the task sets it or time runs out. logCollect calls its service directly and reads a
 * success flag from the JSON reply.
 */
package security.sdk.device.core.rpc;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import security.sdk.device.core.util.ReportUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcReportClient implements ReportApi {
    public w rpcClient = null;
    public BugTrackMessageService bugTrackService = null;
    public DataReportService reportService = null;

    /**
     * Set once by getInstance; later calls get this instance whatever context or key they pass.
     */
    public static RpcReportClient instance = null;

    /**
     * Volatile so the polling thread sees the value written by the upload thread.
     */
    public static volatile DataReportResult lastResult = null;

    /**
     * Static, so reportData calls on any instance run one at a time.
     */
    private static final Object REPORT_LOCK = new Object();

    /**
     * Both service proxies come from the same client and the same key options.
     */
    public RpcReportClient(Context context, String key) {
        aa rpcOptions = new aa();
        rpcOptions.a(key);
        rpcClient = new h(context);
        bugTrackService = rpcClient.a(BugTrackMessageService.class,
                rpcOptions);
        reportService = rpcClient.a(DataReportService.class, rpcOptions);
    }

    public static synchronized RpcReportClient getInstance(Context context, String key) {
        if (instance == null) {
            instance = new RpcReportClient(context, key);
        }
        return instance;
    }

    @Override
    public boolean logCollect(String str) throws JSONException {
        if (ReportUtils.isEmpty(str)) {
            return false;
        }

        boolean flag = false;
        if (bugTrackService != null) {
            String text = null;
            try {
                // The input is encoded before sending; a failed call leaves text null, so the
                // method returns false.
                text = bugTrackService.logCollect(ReportUtils.encode(str));
            } catch (Throwable t) {
                // ignored
            }

            if (!ReportUtils.isEmpty(text)) {
                // A reply that is not valid JSON throws JSONException to the caller.
                JSONObject json = new JSONObject(text);
                flag = (Boolean) json.get("success");
            }
        }
        return flag;
    }

    @Override
    public DataReportResult reportData(DataReportRequest request) throws InterruptedException {
        if (request == null) {
            return null;
        }
        synchronized (REPORT_LOCK) {
            // With no service, no upload runs and the current lastResult, possibly left by an
            // earlier call, is returned.
            if (reportService != null) {
                // lastResult is static and shared by all calls. Clearing it first lets the poll
                // below spot the new result; calls are serialised so they do not overlap.
                setLastResult(null);
                new Thread(new ReportUploadTask(this, request)).start();

                // wait up to five minutes for the upload thread to set a result
                int count = 5 * 60 * 1000 / 50;
                do {
                    if(getLastResult() != null || count < 0) {
                        break;
                    }

                    Thread.sleep(50);
                    --count;
                } while(true);
            }

            return getLastResult();
        }
    }

    public static DataReportService getReportService(RpcReportClient instance) {
        return instance.reportService;
    }

    public static DataReportResult setLastResult(DataReportResult result) {
        lastResult = result;
        return result;
    }

    public static DataReportResult getLastResult() {
        return lastResult;
    }
}
