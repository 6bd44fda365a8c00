/*
 * Holds one parsed record, a word or lesson entry with a list of ContentItem attachments, between
 * the code that fills it and the screens that read it. Each value lives in a public field. A
 * setter either copies its argument into the field of the same name or does nothing, and a getter
 * returns the field as it is, with no checks, defaults or copies. No method touches more than one
 * field, so calls may come in any order. Any string, list or Boolean that was never written reads
 * as null.
 */
package com.quaderel.xgnyytbx.ety;

import java.util.List;

/**
 * Mutable holder whose public fields and accessors touch the same storage, so a field write and a
 * storing setter are interchangeable. Setters with empty bodies drop their argument. The fields
 * source, remark, extra and score have no accessor at all.
 */
public class Word {
    public String heading;
    public String description;
    public String region;
    public String link;
    public String kind;
    public String body;
    public String version;
    /**
     * The list is kept and handed back by reference, so changes made through getItems change the
     * list this Word holds; it stays null until setItems or a direct field write.
     */
    public List<ContentItem> items;
    /**
     * rank, width, height and count start at 0, so a 0 cannot tell a missing value from a stored
     * zero.
     */
    public int rank = 0;
    public int width = 0;
    public String category;
    public String summaryText;
    public int height = 0;
    public String caption;
    public String owner;
    public String mediaType;
    public String detail;
    public String summary;
    /**
     * A primitive, so it starts false and getter callers never see null.
     */
    public boolean enabled;
    public int count = 0;
    public String subtitle;
    public String source;
    public String remark;
    public String extra;
    public int score = 0;

    // Accepted but not stored
    public void setKeyword(String keyword) {
    }

    /**
     * setTitle, like the other empty setters, takes the value without error and changes nothing;
     * no title field exists to receive it.
     */
    public void setTitle(String title) {
    }

    /**
     * One attachment of a Word. mime, size, url, name, key, text and color each have a setter that
     * stores and a getter, while hint and label change only through a direct field write because
     * their setters are empty.
     */
    public static class ContentItem {
        public String mime;
        public String hint;
        public String url;
        public String size;
        public String color;
        public String name;
        public String key;
        public String label;
        public String text;

        // Accepted but not stored
        public void setIcon(String icon) {
        }

        public void setSubtitle(String subtitle) {
        }

        public void setHint(String hint) {
        }

        public void setLabel(String label) {
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }

        public String getUrl() {
            return url;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public String getMime() {
            return mime;
        }

        public String getName() {
            return name;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getColor() {
            return color;
        }

        public String getSize() {
            return size;
        }
    }

    /**
     * Returns the boxed field unchanged: null when never set, so unboxing it into a boolean
     * without a null check throws NullPointerException.
     */
    public Boolean getPublished() {
        return published;
    }

    /**
     * The code field is left as it was; only a direct field write changes it.
     */
    public void setCode(String code) {
    }

    public String getDetail() {
        return detail;
    }

    public List<ContentItem> getItems() {
        return items;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getVersion() {
        return version;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getRegion() {
        return region;
    }

    public void setNote(String note) {
    }

    public String getSummary() {
        return summary;
    }

    public String getHeading() {
        return heading;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCaption() {
        return caption;
    }

    public void setDepth(int depth) {
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setStructure(String categoryId) {
    }

    public Object payload;

    /**
     * Any object type is accepted and kept by reference.
     */
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public String sourceUrl;
    public void setSourceUrl(String url) {
        sourceUrl = url;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * No visible field exists, so the argument is dropped.
     */
    public void setVisible(Boolean visible) {
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAlias(String alias) {
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setTrace(String trace) {
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortOrder(String sortOrder) {
    }

    public void setId(String id) {
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setFlagged(Boolean flagged) {
    }

    public String getCategory() {
        return category;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLevel(int level) {
    }

    public String getLink() {
        return link;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public int getRank() {
        return rank;
    }

    public int getHeight() {
        return height;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getOwner() {
        return owner;
    }

    public int getWidth() {
        return width;
    }

    public void setItems(List<ContentItem> items) {
        this.items = items;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    /**
     * Declared below its accessors, which Java allows; null here means never set, which is not the
     * same as false.
     */
    public Boolean published;
    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getKind() {
        return kind;
    }

    /**
     * None of these four fields has a getter, tagLine has no setter, and setHost, setCode and
     * setSortOrder leave their fields unchanged, so all four are read and written only through the
     * fields themselves.
     */
    public String host;
    public String tagLine;
    public String code;
    public int sortOrder;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Does not write host, where the word list parser keeps the first audio's address.
     */
    public void setHost(String host) {
    }

    // Accepted but not stored
    public void setRef(String ref) {
    }

    /**
     * Drops its argument, like setRef above.
     */
    public void setAnchor(String anchor) {
    }
}
