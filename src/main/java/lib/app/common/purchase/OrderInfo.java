package lib.app.common.purchase;

/**
 * One order row. The user page also uses it for its menu rows: amount is the label, remark the
 * subtitle, product name the activity class and status a link to open.
 */
public class OrderInfo {
    public String orderId;
    public String amount;
    public String remark;
    public String productName;
    public String status;

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStatus() {
        return status;
    }
}
