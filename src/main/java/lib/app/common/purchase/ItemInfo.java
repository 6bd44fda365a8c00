/*
 * Plain data holder for an item's code, value, name, type and description. All fields are public;
 * code and type have getters but no setters, so they can only be assigned through the fields
 * directly.
 */
package lib.app.common.purchase;

public class ItemInfo {
    public String code;
    public String value;
    public String name;
    public String type;
    public String description;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
