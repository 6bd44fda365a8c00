/*
 * Holds a single token string, readable through the public field or its getter.
 */
package lib.app.common.purchase;

public class LoginInfo {
    public String token;

    public String getToken() {
        return token;
    }
}
