package lib.app.common.purchase;

/**
 * PayQrInfo类表示支付二维码信息
 */
public class PayQrInfo {
    // 二维码内容
    public String qrContent;
    // URL地址
    public String url;

    /**
     * 设置二维码内容
     *
     * @param content 二维码内容
     */
    public void setQrContent(String content) {
        // 设置二维码内容
        qrContent = content;
    }

    /**
     * 获取二维码内容
     *
     * @return 二维码内容
     */
    public String getQrContent() {
        // 返回二维码内容
        return qrContent;
    }

    /**
     * 设置URL地址
     *
     * @param url URL地址
     */
    public void setUrl(String url) {
        // 设置URL地址
        this.url = url;
    }

    /**
     * 获取URL地址
     *
     * @return URL地址
     */
    public String getUrl() {
        // 返回URL地址
        return url;
    }
}
