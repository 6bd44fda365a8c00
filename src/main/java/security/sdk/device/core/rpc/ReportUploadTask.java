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
        try {
            DataReportResult lastResult = RpcReportClient.getReportService(client)
                    .reportData(request);
            RpcReportClient.setLastResult(lastResult);
        } catch (Throwable t) {
            RpcReportClient.setLastResult(new DataReportResult());
            RpcReportClient.getLastResult().success = false;
            RpcReportClient.getLastResult().resultCode = "static data rpc upload error, "
                    + ReportUtils.formatError(t);
            ReportUtils.formatError(t);
        }
    }
}
