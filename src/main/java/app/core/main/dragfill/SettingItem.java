/*
 * Holds one named setting: a string value plus an on/off flag, each reachable directly or through
 * its getter and setter.
 */
package app.core.main.dragfill;

public class SettingItem {
    public boolean enabled;

    public String value;

    public String name;

    public boolean isEnabled() {
        return enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }
}
