package core.common.base.model;

/**
 * A unit of the textbook texts: size holds the unit id, level the book id and label the unit's
 * name ("Unit1 Hello").
 */
public class UnitItem {
    private int size;
    private int level;
    private String label;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
