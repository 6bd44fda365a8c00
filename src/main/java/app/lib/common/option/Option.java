package app.lib.common.option;

/**
 * One card of the word matching games: the text it shows, the label that names its partner card,
 * which side of the pair it is (placeholder "0" word, "1" meaning), whether it is still shown and
 * picked, and the judgement of its pair (null not judged, true right, false wrong).
 */
public class Option {
    private String text;
    private String label;
    private String placeholder;
    private boolean visible;
    private boolean checked;
    private Boolean enabled;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
