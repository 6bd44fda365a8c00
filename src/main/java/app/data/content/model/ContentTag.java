/*
 * Holds one tag identifier, readable through the public field or getTagId.
 */
package app.data.content.model;

public class ContentTag {
    public String tagId;

    public String getTagId() {
        return tagId;
    }
}
