/*
 * Keeps the text of one unit as a tree of mutable beans: a Catalog holds a list of Section, each
 * Section a list of Entry, and each Entry a list of Paragraph. Data goes in through setters and
 * public fields and comes out through getters. No method parses, checks or derives anything, so
 * whoever fills the tree decides its shape. Lists are stored and returned by reference, so the
 * code that builds a list and every reader of it share one object. Reference fields are null and
 * primitives false or 0.0 until assigned, and no call order is required.
 */
package app.lib.common.catalog;

import java.util.ArrayList;

/**
 * The text of one textbook unit: its sections, each a list of sentences (entries), each with the
 * notes of up to three words (paragraphs).
 */
public class Catalog {
    private int bookId;
    private int unitId;
    private String unitName;
    private ArrayList<Section> sections;

    /**
     * Only assigns bookId. Nothing is selected and nothing is returned.
     */
    public void selectIndex(int bookId) {
        this.bookId = bookId;
    }

    /**
     * Only assigns unitId. Nothing is removed, and a second call overwrites the first value.
     */
    public void removeIndex(int unitId) {
        this.unitId = unitId;
    }

    /**
     * Only assigns unitName. No filtering takes place, and a null name is stored as given.
     */
    public void filterByTitle(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later additions to that list show up
     * in this unit. The field stays null until this is called.
     */
    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    /**
     * A section of the text. The title holds the page number, or stays null when the rows give
     * none.
     */
    public static class Section {
        private String sectionNo;
        private String title;
        private String subtitle;
        private ArrayList<Entry> entries;

        /**
         * Only assigns sectionNo. The title is neither touched nor checked.
         */
        public void validateTitle(String sectionNo) {
            this.sectionNo = sectionNo;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        /**
         * Returns the stored list itself, or null if setEntries was never called, so callers must
         * check before iterating. Changes made through the returned list change this section.
         */
        public ArrayList<Entry> getEntries() {
            return entries;
        }

        /**
         * Stores the given reference; an empty list and null are both accepted as they are.
         */
        public void setEntries(ArrayList<Entry> entries) {
            this.entries = entries;
        }

        /**
         * One sentence: the summary holds its id, the title the audio file it is read in (from
         * weight to rating, in seconds, note being the audio's base URL), the description the
         * sentence, the heading its translation and the link its explanation (HTML). Selected
         * sentences are scored when read after.
         */
        public static class Entry {
            /**
             * These three are public fields with no accessors and are read and written directly.
             * weight and rating default to 0.0, so an entry whose times were never assigned has
             * both equal.
             */
            public String note;
            public double weight;
            public double rating;
            private String summary;
            private String title;
            private String description;
            private String heading;
            private String link;
            /**
             * Stays false until setSelected(true), so a newly built entry counts as not selected.
             */
            private boolean selected;
            /**
             * Created empty together with the entry and never replaced, so addTag works on a new
             * entry without any setup. paragraphs, by contrast, is null until setParagraphs is
             * called.
             */
            private final ArrayList<String> tags = new ArrayList<>();
            private ArrayList<Paragraph> paragraphs;

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getHeading() {
                return heading;
            }

            public void setHeading(String heading) {
                this.heading = heading;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            /**
             * Appends the tag as given. Duplicates and null are kept, and the list keeps the order
             * of the calls.
             */
            public void addTag(String tag) {
                tags.add(tag);
            }

            public ArrayList<Paragraph> getParagraphs() {
                return paragraphs;
            }

            public void setParagraphs(ArrayList<Paragraph> paragraphs) {
                this.paragraphs = paragraphs;
            }

            /**
             * The note of one word of a sentence. Tag "1" marks a key word and source "1" a word
             * of the curriculum.
             */
            public static class Paragraph {
                /**
                 * header is public with no accessor. Every other field here goes through a method.
                 */
                public String header;
                private String wordId;
                private String bookId;
                private String unitId;
                private String sectionNo;
                private String sentenceId;
                private String slot;
                private String audio;
                private String tag;
                private String link;
                private String note;
                private String label;
                private String text;
                private String format;
                private String tooltip;
                private String altText;
                private String alignment;
                private String layout;
                private String source;

                /**
                 * Only assigns wordId; no text is cleared.
                 */
                public void clearText(String wordId) {
                    this.wordId = wordId;
                }

                /**
                 * Only assigns this word's bookId, which is separate from the bookId held by
                 * Catalog. Nothing is appended.
                 */
                public void appendText(String bookId) {
                    this.bookId = bookId;
                }

                /**
                 * Only assigns unitId; no footer is added.
                 */
                public void addFooter(String unitId) {
                    this.unitId = unitId;
                }

                /**
                 * Only assigns sectionNo; no header is added, and the public header field is left
                 * unchanged.
                 */
                public void addHeader(String sectionNo) {
                    this.sectionNo = sectionNo;
                }

                /**
                 * Only assigns sentenceId; no check is made.
                 */
                public void validate(String sentenceId) {
                    this.sentenceId = sentenceId;
                }

                /**
                 * Only assigns slot; all other fields keep their values.
                 */
                public void reset(String slot) {
                    this.slot = slot;
                }

                /**
                 * Stores the audio value as given, without trimming.
                 */
                public void trimText(String audio) {
                    this.audio = audio;
                }

                public String getTag() {
                    return tag;
                }

                /**
                 * The value is stored unchecked, so test it as a string, e.g.
                 * "1".equals(getTag()), which also gives false for a tag that was never set.
                 */
                public void setTag(String tag) {
                    this.tag = tag;
                }

                public String getLink() {
                    return link;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public String getNote() {
                    return note;
                }

                public void setNote(String note) {
                    this.note = note;
                }

                public String getLabel() {
                    return label;
                }

                public void setLabel(String label) {
                    this.label = label;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public String getFormat() {
                    return format;
                }

                public void setFormat(String format) {
                    this.format = format;
                }

                public String getTooltip() {
                    return tooltip;
                }

                public void setTooltip(String tooltip) {
                    this.tooltip = tooltip;
                }

                public String getAltText() {
                    return altText;
                }

                public void setAltText(String altText) {
                    this.altText = altText;
                }

                public String getAlignment() {
                    return alignment;
                }

                public void setAlignment(String alignment) {
                    this.alignment = alignment;
                }

                public String getLayout() {
                    return layout;
                }

                public void setLayout(String layout) {
                    this.layout = layout;
                }

                public String getSource() {
                    return source;
                }

                /**
                 * As with the tag, compare it as a string, e.g. "1".equals(getSource()), which
                 * stays false while source is null.
                 */
                public void setSource(String source) {
                    this.source = source;
                }
            }
        }
    }
}
