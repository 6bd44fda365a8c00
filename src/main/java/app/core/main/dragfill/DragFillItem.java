package app.core.main.dragfill;

import java.util.List;

/**
 * Only id, title, summary and items hold state; items has no setter and is assigned through the public
 * field.
 */
public class DragFillItem {
    public String id;
    public String title;
    public String summary;
    public List<Object> items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int i) {

    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCoverUrl(String link) {

    }

    public void setPosition(int position) {

    }

    public void setIndex(int index) {
    }


    public List<Object> getItems() {
        return items;
    }
}
