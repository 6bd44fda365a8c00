package app.lib.common.catalog;

/**
 * One note of a video lesson: a key (the word or phrase) and its value (the explanation, HTML).
 */
public class TextEntry {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
