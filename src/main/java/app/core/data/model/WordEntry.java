/*
 * Carries one word entry's data as public text, integer, three-state Boolean and list fields with
 * matching getters and setters, and does no validation or computation. Every field is public, so a
 * getter and a direct field read always see the same value, and callers may mix both styles. Only
 * the constructor prepares state: it gives each entry its own empty tags and pages lists and
 * leaves the other references null. The nested PageItem holds per-item text in the same
 * field-plus-accessor style, and Catalog declares getters typed by its own nested classes.
 */
package app.core.data.model;

import app.ui.main.word.ExerciseInfo;

import java.util.ArrayList;
import java.util.List;

public class WordEntry {

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns whatever was written to the public author field; nothing in this class assigns it,
     * so a fresh entry returns null.
     */
    public String getAuthor() {
        return this.author;
    }

    /**
     * The result is boxed and stays null until setVisible runs or the field is assigned, so a
     * caller that unboxes it into a boolean condition throws NullPointerException on a fresh
     * entry.
     */
    public Boolean isVisible() {
        return this.visible;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the live list, not a copy, so adding an ExerciseInfo through it changes this entry;
     * it starts empty, not null.
     */
    public ArrayList<ExerciseInfo> getPages() {
        return this.pages;
    }

    public String getDescription() {
        return this.description;
    }

    public String getBadge() {
        return this.badge;
    }

    /**
     * Same live-list rule as getPages: tags added through the returned list are kept by this
     * entry.
     */
    public ArrayList<String> getTags() {
        return this.tags;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getCategory() {
        return this.category;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Boolean isEnabled() {
        return this.enabled;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEdition() {
        return this.edition;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getItems; null is accepted and simply stored.
     */
    public void setItems(List<PageItem> items) {
        this.items = items;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Null on a fresh entry, since the constructor creates no Catalog; a value appears only after
     * the public catalog field is assigned.
     */
    public Catalog getCatalog() {
        return this.catalog;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * The link field is set only by assigning it directly, so this returns null until that
     * happens.
     */
    public String getLink() {
        return this.link;
    }

    public String getUrl() {
        return this.url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Unlike getTags and getPages, this can return null: the constructor leaves items unset, so it
     * stays null until setItems runs or the field is assigned.
     */
    public List<PageItem> getItems() {
        return this.items;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Passing null returns the flag to its unset state, which isVisible then reports as null, not
     * false.
     */
    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Boolean isFlagged() {
        return this.flagged;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getTagline() {
        return this.tagline;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public String getVersion() {
        return this.version;
    }

    public String getCaption() {
        return this.caption;
    }

    /**
     * The slug is set only by direct field assignment, so this returns null on a fresh entry.
     */
    public String getSlug() {
        return this.slug;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getKind() {
        return this.kind;
    }

    // Accepts the value but stores nothing
    public void setComment(String comment) {}

    public int getOrder() {
        return this.order;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * sortKey is text kept apart from the int order field; nothing here keeps the two consistent.
     */
    public String getSortKey() {
        return this.sortKey;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getHint() {
        return this.hint;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAlias() {
        return this.alias;
    }

    /**
     * Accepts null, which clears the flag back to unset rather than setting it to false.
     */
    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public int getWidth() {
        return this.width;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * The rank is stored as text, so if callers order by it with String comparison, "10" sorts
     * before "9".
     */
    public String getRank() {
        return this.rank;
    }

    public String getLocation() {
        return this.location;
    }

    public int getLevel() {
        return this.level;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getNote() {
        return this.note;
    }

    public String getRegion() {
        return this.region;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Boolean isHidden() {
        return this.hidden;
    }

    public int getOffset() {
        return this.offset;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public Boolean isFeatured() {
        return this.featured;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAntonym() {
        return this.antonym;
    }

    public void setAntonym(String antonym) {
        this.antonym = antonym;
    }

    /**
     * Free-form text read and written by getExtra and setExtra; it is declared apart from the
     * other strings but stored the same way and is null until set.
     */
    public String extra;

    /**
     * Flat holder for one element of an entry's items list; its fields are public strings that
     * start null, and its getters return them unchanged.
     */
    public static class PageItem {
        public String key;
        public String label;
        public String version;
        public String type;
        public String keyword;
        public String remark;
        public String code;
        public String nickname;
        public String edition;
        public String hint;




        /**
         * Stores the key unchanged, with no trimming, null check or uniqueness check across items,
         * so one list can hold several items with the same key.
         */
        public void setKey(String key) {

            this.key = key;
        }

        public String getNickname() {

            return this.nickname;
        }

        public void setNickname(String nickname) {

            this.nickname = nickname;
        }

        public String getEdition() {

            return this.edition;
        }

        public void setRemark(String remark) {

            this.remark = remark;
        }

        public void setVersion(String version) {

        }

        public void setLabel(String label) {

            this.label = label;
        }

        public String getKeyword() {

            return this.keyword;
        }

        public String getHint() {

            return this.hint;
        }

        public String getKey() {

            return this.key;
        }

        public void setKeyword(String keyword) {

            this.keyword = keyword;
        }

        public String getType() {

            return this.type;
        }

        public String getLabel() {

            return this.label;
        }

        public void setAlias(String s) {

        }

        public String getRemark() {

            return this.remark;
        }

        public void setCode(String text) {

        }

        /**
         * The type is free text; nothing checks it against a fixed set of values.
         */
        public void setType(String type) {

            this.type = type;
        }

        public void setHint(String hint) {

            this.hint = hint;
        }

        public void setEdition(String edition) {

            this.edition = edition;
        }
    }

    /**
     * Every string field starts null and is stored exactly as given, empty strings included; no
     * setter trims or checks the value.
     */
    public String slug;
    public String subtitle;
    public String summary;
    public String description;
    public String caption;
    public String location;
    public String keyword;
    public String link;
    public String category;
    public String state;
    public String badge;
    public String icon;
    public String title;
    public String alias;
    public String tagline;
    public String rank;
    public String note;
    public String sortKey;
    public String code;
    public String url;
    public String remark;
    public String kind;
    public String version;
    public String edition;
    public String hint;
    public String nickname;
    public String name;
    public String lang;
    public String format;
    public String region;
    public String header;
    public String footer;
    public String path;
    public String prefix;
    /**
     * Proxy prefixes of the word's first audio (hint) and video (edition); author holds the
     * prefixes of the tagline sentences' audio, one a line.
     */
    public String subCaption;
    public String videoBaseUrl;
    public String author;
    public String antonym;

    /**
     * Integer fields start at 0, and their setters store any value, negative included, with no
     * range check.
     */
    public int width;
    public int height;
    public int order;
    public int level;
    public int depth;
    public int index;
    public int offset;
    public int pageCount;
    public int position;

    /**
     * These are boxed so each flag has three states: null (never set), true or false. A fresh
     * entry holds null in all five.
     */
    public Boolean enabled;
    public Boolean featured;
    public Boolean hidden;
    public Boolean flagged;
    public Boolean visible;

    /**
     * Both lists are declared as ArrayList and created by the constructor, so a fresh entry
     * returns an empty list rather than null for each.
     */
    public ArrayList<String> tags;
    public ArrayList<ExerciseInfo> pages;
    /**
     * Declared as List, so setItems accepts any List implementation, including unmodifiable ones,
     * and getItems hands back that same object.
     */
    public List<PageItem> items;
    public Catalog catalog;
    /**
     * Each instance gets its own new tags and pages lists, so entries never share them. The
     * explicit zeros match Java's defaults for int fields, so index, offset, level, width, height,
     * order and position would start at 0 anyway, as depth and pageCount do.
     */
    public WordEntry() {
        this.tags = new ArrayList<>();
        this.pages = new ArrayList<>();
        this.index = 0;
        this.offset = 0;
        this.level = 0;
        this.width = 0;
        this.height = 0;
        this.order = 0;
        this.position = 0;
    }
    /**
     * A static nested type held by the catalog field; its getters are typed by the member-less
     * classes declared inside it.
     */
    public static class Catalog {
        public Node getNode() {

            throw null;
        }

        public Section getSection() {

            throw null;
        }

        public Tag getTag() {

            throw null;
        }

        public Block getBlock() {

            throw null;
        }

        public Row getRow() {

            throw null;
        }

        public Stats getStats() {

            throw null;
        }

        public void handleImage() {

            throw null;
        }

        public void handleVideo() {

            throw null;
        }

        public void handleSentence() {

            throw null;
        }

        public void handleFirstAudio() {

            throw null;
        }

        public void handleSecondAudio() {

            throw null;
        }

        public void playFirstAudio() {

            throw null;
        }

        public void playSecondAudio() {

            throw null;
        }

        public void formatText() {

            throw null;
        }

        public void loadImage() {

            throw null;
        }

        public void loadHintAudio() {

            throw null;
        }

        public void loadUrlAudio() {

            throw null;
        }
        /**
         * Node, Section, Tag, Block, Row and Stats declare no members; they appear as the return
         * types of Catalog's getters.
         */
        public static class Node {
        }
        public static class Section {
        }
        public static class Tag {
        }
        public static class Block {
        }
        public static class Row {
        }
        public static class Stats {
        }
    }
}
