package lib.app.common.pay;

/**
 * An order the server created for a payment: the signed order string handed to the payment SDK and its trade number.
 */
public class PayOrder {
    public String orderInfo;
    public String outTradeNo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
