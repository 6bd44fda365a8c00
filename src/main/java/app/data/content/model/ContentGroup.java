/*
 * A mutable holder for one content group: string fields, a list of ContentLabel tags and a list of
 * ContentNode entries, the two nested types defined below. All fields are public, so callers can
 * read or write them directly as well as through the accessors, which cover only part of the
 * fields. Several setters take an argument and drop it. No method validates input or copies a
 * list; list setters store the given reference as is.
 */
package app.data.content.model;

import java.util.List;

public class ContentGroup {
    /**
     * note, caption, audioType, noteText, pathText and footerText have no getter or setter and are
     * reachable only as public fields.
     */
    public String note;
    public String path;
    public String summary;
    public String label;
    public String title;
    public String ownerName;
    public String annotation;
    public String subtitle;
    public String rating;
    public String groupId;
    /**
     * Holds the caller's own list, since setTags assigns the reference, so later changes to that
     * list show through getTags.
     */
    public List<ContentLabel> tags;
    /**
     * setFooter drops its argument, so this field changes only by direct assignment.
     */
    public String footer;
    public List<ContentNode> entries;
    public String caption;
    public String audioType;
    public String noteText;
    public String pathText;
    public String footerText;
    public String description;

    // Accepted but not stored
    public void setKeyword(String keyword) {
    }

    public String getLabel() {
        return label;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * A label attached to the group; it stores values in public fields, and setStamp, setRemark
     * and setNotice discard their arguments.
     */
    public static class ContentLabel {
        public String tag;
        public String stamp;
        /**
         * Starts as FALSE rather than null, so getSelected on a new label returns FALSE;
         * setSelected(null) can still make it null.
         */
        public Boolean selected = Boolean.FALSE;
        /**
         * Unset by default, so getPriority returns null until setPriority is called; unboxing that
         * result to int would then throw NullPointerException.
         */
        public Integer priority;
        public String hint;
        public String shade;
        public String altText;
        public String ident;
        public String color;
        public String code;
        public String stampInfo;

        public void setCode(String code) {
            this.code = code;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getAltText() {
            return altText;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public void setIdent(String ident) {
            this.ident = ident;
        }

        public void setPriority(Integer priority) {
            this.priority = priority;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setShade(String shade) {
            this.shade = shade;
        }

        public String getIdent() {
            return ident;
        }

        /**
         * The argument is dropped; stamp and stampInfo change only through direct field
         * assignment.
         */
        public void setStamp(String stamp) {
        }

        public String getColor() {
            return color;
        }

        public String getCode() {
            return code;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public void setAltText(String altText) {
            this.altText = altText;
        }

        public void setRemark(String remark) {
        }

        public void setNotice(String notice) {
        }

        public Integer getPriority() {
            return priority;
        }

        public String getHint() {
            return hint;
        }

        public String getShade() {
            return shade;
        }
    }

    /**
     * A keyed entry holding a value of any type; bucket and path have no accessors, and setScope
     * and setRoute drop their arguments.
     */
    public static class ContentNode {
        public String bucket;
        public Object value;
        public String tagName;
        public String key;
        public String path;

        public void setValue(Object value) {
            this.value = value;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setScope(String scope) {
        }

        public void setRoute(String route) {
        }

        public String getTagName() {
            return tagName;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }

    public void setCategory(String category) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<ContentNode> getEntries() {
        return entries;
    }

    public void setEntries(List<ContentNode> entries) {
        this.entries = entries;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTags(List<ContentLabel> tags) {
        this.tags = tags;
    }

    public void setNotes(String notes) {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFooter(String footer) {
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public List<ContentLabel> getTags() {
        return tags;
    }

    /**
     * Dropped, as are setCategory, setPrefix, setHeaderNote, setIndex, setMarker, setFlag and
     * setExtra; none of them has a matching field.
     */
    public void setVisibility(String visibility) {
    }

    public String getPath() {
        return path;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getSummary() {
        return summary;
    }

    public void setPrefix(String prefix) {
    }

    public String getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public void setHeaderNote(String headerNote) {
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIndex(String index) {
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setMarker(String marker) {
    }

    public void setFlag(String flag) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Dropped even though an annotation field exists, so that field changes only by direct
     * assignment.
     */
    public void setAnnotation(String annotation) {
    }

    public void setExtra(String extra) {
    }

    /**
     * description can be set here but has no getter; it is read through the public field.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
