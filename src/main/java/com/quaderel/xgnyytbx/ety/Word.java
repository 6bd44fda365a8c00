package com.quaderel.xgnyytbx.ety;

import java.util.List;

/**
 * The word of the word books, phonics and alphabet units (filled in by their screens).
 */
public class Word {
    private String mediaType;
    private String body;
    private String owner;
    private String heading;
    private String description;
    private String caption;
    public String host;
    public String sourceUrl;
    public String tagLine;
    private String category;
    public String subtitle;
    private String version;
    private String region;
    public String extra;
    private String payload;
    private String hostName;
    private String ref;
    private String anchor;
    public int sortOrder;
    private String sortText;
    public String code;
    private String trace;
    private String title;
    private String summary;
    private int width;
    private String note;
    private int level;
    private String alias;
    private int depth;
    private String kind;
    private String link;
    private String detail;
    private List<Item> items;
    private boolean flagged;
    private boolean visible;
    private boolean enabled;
    private Boolean published;

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setHost(String hostName) {
        this.hostName = hostName;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setSortOrder(String sortText) {
        this.sortText = sortText;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getPublished() {
        return published;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    /** One exercise item of a word. */
    public static class Item {
        public String label;
        public String hint;
        private String mime;
        private String size;
        private String name;
        private String text;
        private String url;
        private String icon;
        private String key;
        private String color;

        public void setLabel(String label) {
            this.label = label;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getMime() {
            return mime;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
