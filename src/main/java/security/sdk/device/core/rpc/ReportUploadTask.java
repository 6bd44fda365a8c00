/*
 * Runs one data upload on a worker thread and publishes the outcome through RpcReportClient's
 * static last result, which a blocked reportData call polls.
 */
package security.sdk.device.core.rpc;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import security.sdk.device.core.util.ReportUtils;

public class ReportUploadTask implements Runnable {

    public final RpcReportClient client;
    public final DataReportRequest request;

    public ReportUploadTask(RpcReportClient client, DataReportRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        // Any Throwable becomes a result with success false and an error text, so the poller still
        // gets a non-null value and stops waiting.
        try {
            DataReportResult lastResult = RpcReportClient.getReportService(client)
                    .reportData(request);
            // If the service returns null, nothing non-null is published and the poller waits out
            // its full timeout.
            RpcReportClient.setLastResult(lastResult);
        } catch (Throwable t) {
            DataReportResult errorResult = new DataReportResult();
            errorResult.success = false;
            errorResult.resultCode = "static data rpc upload error, "
                    + ReportUtils.formatError(t);
            RpcReportClient.setLastResult(errorResult);
            ReportUtils.formatError(t);
        }
    }
}
