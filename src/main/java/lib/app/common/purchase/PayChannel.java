/*
 * Describes one payment channel: its name, code, URL, extra data and a numeric type. getTypeName
 * turns that numeric type into a fixed display label.
 */
package lib.app.common.purchase;

/**
 * 支付渠道类
 */
public class PayChannel {
    public String url;
    public String subtitle;
    /**
     * typeId defaults to 0, so a channel whose type was never set reports the label for type 0.
     */
    public int typeId;
    public String extra;
    public String code;
    public String name;

    /**
     * 获取支付代码
     *
     * @return 支付代码
     */
    public String getCode() {
        // 返回支付代码
        return code;
    }

    /**
     * 获取支付类型名称
     *
     * @return 支付类型名称
     */
    public String getTypeName() {
        // 根据支付类型获取支付类型名称
        int type = typeId;
        // getTypeName compares typeId against six known values: 0, 1, 2, 3, 99 and 101. Any other
        // value, such as 4 or -1, falls through to the final fallback label.
        if (type == 0) {
            return "\u5fae\u4fe1\u652f\u4ed8";
        } else if (type == 1) {
            return "\u652f\u4ed8\u5b9d\u652f\u4ed8";
        } else if (type == 2) {
            return "\u5fae\u4fe1\u626b\u7801";
        } else if (type == 3) {
            return "\u652f\u4ed8\u5b9d\u626b\u7801";
        } else if (type == 99) {
            return "\u5ba2\u670d\u624b\u52a8\u751f\u6210";
        } else if (type == 101) {
            return "\u9a8c\u8bc1\u7801";
        }
        return "\u672a\u77e5";
    }

    /**
     * 获取支付链接地址
     *
     * @return 支付链接地址
     */
    public String getUrl() {
        // 返回支付链接地址
        return url;
    }

    /**
     * 获取支付渠道名称
     *
     * @return 支付渠道名称
     */
    public String getName() {
        // 返回支付渠道名称
        return name;
    }

    /**
     * 设置支付代码
     */
    public void setCode(String code) {
        // 设置支付代码
        this.code = code;
    }

    /**
     * 设置支付链接地址
     */
    public void setUrl(String url) {
        // 设置支付链接地址
        this.url = url;
    }

    /**
     * 设置支付类型代码
     */
    public void setTypeId(int typeId) {
        // 设置支付类型代码
        this.typeId = typeId;
    }

    /**
     * 设置支付附加信息
     */
    public void setExtra(String extra) {
        // 设置支付附加信息
        this.extra = extra;
    }

    /**
     * 获取支付附加信息
     *
     * @return 支付附加信息
     */
    public String getExtra() {
        // 返回支付附加信息
        return extra;
    }
}
