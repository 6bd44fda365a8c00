/*
 * Plain data holder for one report entry, with string fields and a free-form string parameter map.
 */
package security.sdk.device.core.model;

import java.util.Map;

public class ReportPayload {
    public String type;
    public String name;
    public String value;
    public Map<String, String> params;
    public String source;
    public String description;
    public String timestamp;
}
