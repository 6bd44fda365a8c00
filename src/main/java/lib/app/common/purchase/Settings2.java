package lib.app.common.purchase;

/**
 * The book-status reply: whether the request succeeded, whether the book is active, its share code and how often
 * that code was used.
 */
public class Settings2 {
    public boolean success;
    public boolean active;
    public String name;
    public int count;

    public boolean isSuccess() {
        return success;
    }

    public boolean isActive() {
        return active;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
