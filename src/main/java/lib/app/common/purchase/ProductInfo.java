/*
 * Plain holder for a product's id, name and code, with getters only; the boxed Integer id can be
 * null.
 */
package lib.app.common.purchase;

public class ProductInfo {
    public Integer id;
    public String name;
    public String code;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
