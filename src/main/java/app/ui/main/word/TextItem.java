/*
 * Holds one string value, returned as-is by getValue.
 */
package app.ui.main.word;

public class TextItem {
    public String value;

    public String getValue() {
        return value;
    }
}
