/*
 * Reporting contract: send a log string and get a success flag, or send a data report and block
 * until its result arrives.
 */
package security.sdk.device.core.rpc;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

public interface ReportApi {
    boolean logCollect(String log) throws JSONException;

    DataReportResult reportData(DataReportRequest request) throws InterruptedException;
}
