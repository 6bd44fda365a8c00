/*
 * Plain holder for one payable entry: name, price and description are public strings, set directly
 * or through the setters, and a nested holder object can be attached alongside them.
 */
package app.main.core.paydetail;

public class PayDetail {

    // 商品/项目名称
    public String name;
    // 价格
    public String price;
    // 描述/简介
    public String description;
    // Holder对象
    public PayDetailHolder detailHolder;

    // 获取名称
    public String getName() {
        return name;
    }

    // 设置名称
    public void setName(String name) {
        this.name = name;
    }

    // 获取描述
    public String getDescription() {
        return description;
    }

    // 设置描述
    public void setDescription(String description) {
        this.description = description;
    }

    // 获取Holder对象
    public PayDetailHolder getDetailHolder() {
        // There is no setter for detailHolder or price, so both must be assigned through their
        // public fields; until that happens, getDetailHolder returns null.
        return detailHolder;
    }

    // 静态内部类
    public static class PayDetailHolder {
        public Slot getSlot() {
            throw null;
        }

        // Slot内部类
        public static class Slot {
        }
    }
}
