/*
 * Carries the state of a single payment order: its order number, the URL used to pay it, and two
 * flags for whether it was paid or cancelled.
 */
package app.main.core.payorder.model;

public class PayOrderInfo {
    public String orderNo;
    /**
     * Both flags start as false, and each setter changes only its own flag, so nothing here keeps
     * paid and cancelled mutually exclusive.
     */
    public boolean paid = false;
    public boolean cancelled = false;
    public String payUrl;

    // 获取是否支付成功
    public boolean isPaid() {
        return this.paid;
    }

    // 设置支付URL
    public void setPayUrl(String url) {
        this.payUrl = url;
    }

    // 获取支付URL
    public String getPayUrl() {
        return this.payUrl;
    }

    // 设置是否已取消
    public void setCancelled(boolean isCancelled) {
        this.cancelled = isCancelled;
    }

    // 设置是否已支付
    public void setPaid(boolean isPaid) {
        this.paid = isPaid;
    }

    // 设置订单号
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    // 获取是否已取消
    public boolean isCancelled() {
        return this.cancelled;
    }

    // 获取订单号
    public String getOrderNo() {
        return this.orderNo;
    }
}
