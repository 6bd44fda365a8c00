/*
 * Base state for report responses: a readiness flag and a status message.
 */
package security.sdk.device.core.model;

public class ReportBase {
    public boolean ready = false;
    public String statusMessage = "";
}
