/*
 * Plain data holder for a paid item's isbn, title, subtitle, publisher and count. Publisher and
 * count have no accessors and are reached only through the public fields.
 */
package lib.app.common.purchase;

public class PayItem {
    public String isbn;
    public String title;
    public String subtitle;
    public String publisher;
    public int count;

    public String getSubtitle() {
        return subtitle;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public void setSubtitle(String grade) {
        this.subtitle = grade;
    }

    public String getTitle() {
        return title;
    }

    public String getIsbn() {
        return isbn;
    }

}
