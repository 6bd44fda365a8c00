/*
 * Holds a titled list of payable items, where each PayItem carries an ArrayList of PayItemOption
 * entries. Each option stores a display label, hint and value, four independent state flags, a
 * price, a discount and a sort order. The setters and getters only store and return fields: no
 * method filters, sorts, prices or validates anything, so any ordering or total must come from
 * code that reads these values.
 */
package app.main.core.paylist;

import java.util.ArrayList;
import java.util.List;

public class PayList {

    // 列表标题
    public String listTitle;
    // 项目列表
    public List<PayItem> items;

    // 设置列表标题
    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }

    public void setPageSize(int pageSize) {
    }

    // 获取列表标题
    public String getListTitle() {
        return listTitle;
    }

    // 设置项目列表
    public void setItems(List<PayItem> items) {
        this.items = items;
    }

    // 获取项目列表
    public List<PayItem> getItems() {
        // Returns the stored list itself rather than a copy, so changes made through the result
        // are seen by this PayList. It is null until setItems has run.
        return items;
    }

    // 项目数据类
    public static class PayItem {
        /**
         * subtitle has no accessor, so it is read and written only through the public field.
         */
        public String title;
        public String code;
        public String subtitle;
        /**
         * setOptions keeps the exact ArrayList it is given, and getOptions returns null for an
         * item whose options were never set.
         */
        public ArrayList<PayItemOption> options;

        public String getTitle() {
            return title;
        }

        public void setOptions(ArrayList<PayItemOption> options) {
            this.options = options;
        }

        public ArrayList<PayItemOption> getOptions() {
            return options;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setSortIndex(int sortIndex) {
        }

        public PayItemHolder getSlotHolder() {
            return slotHolder;
        }

        /**
         * slotHolder has no setter, so getSlotHolder returns null unless the public field was
         * assigned directly.
         */
        public PayItemHolder slotHolder;

        // 项目选项类
        public static class PayItemOption {
            public String value;
            public String hint;
            public String label;
            /**
             * enabled, selected, checked and visible are separate booleans that all start as
             * false, and each setter changes only its own flag. A new option therefore reads as
             * hidden, disabled and unselected until its setters are called.
             */
            public boolean enabled;
            public boolean selected;
            public boolean checked;
            public boolean visible;
            /**
             * price and discount are doubles that default to 0.0, and their getters return them
             * unchanged; no discounted amount is derived in this class.
             */
            public double price;
            /**
             * sortOrder is an Integer, so it may be null. Unboxing a null from getSortOrder into
             * an int throws a NullPointerException.
             */
            public Integer sortOrder;
            public double discount;

            public void setVisible(boolean visible) {
                this.visible = visible;
            }

            public String getLabel() {
                return label;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            // 获取折扣
            public double getDiscount() {
                return discount;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public boolean isVisible() {
                return visible;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public String getValue() {
                return value;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public double getPrice() {
                return price;
            }

            public boolean isSelected() {
                return selected;
            }

            public boolean isChecked() {
                return checked;
            }

            public String getHint() {
                return hint;
            }

            public void setHint(String hint) {
                this.hint = hint;
            }

            public Integer getSortOrder() {
                return sortOrder;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public void setSortOrder(Integer sortOrder) {
                this.sortOrder = sortOrder;
            }

            public void setDiscount(double discount) {
                this.discount = discount;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            // 设置是否选中
            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }

        public String getCode() {
            return code;
        }

        public static class PayItemHolder {
            public Slot getSlot() {
                throw null;
            }

            public static class Slot {
            }
        }
    }
}
