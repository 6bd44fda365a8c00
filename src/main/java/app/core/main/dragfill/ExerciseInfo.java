/*
 * Plain holder for one exercise's display text (title, subtitle, description, URL, image path and
 * an extra value), read and written through public fields or paired getters and setters; setRemark
 * and setFooter take a value but store nothing, so no getter returns it.
 */
package app.core.main.dragfill;

public class ExerciseInfo {
    public String title;
    public void setRemark(String remark) {}

    public String url;

    public String description;
    public String imagePath;
    public String subtitle;
    public String extra;
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {

        return imagePath;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setFooter(String footer) {}

}
