/*
 * Holds one word entry as public fields with accessors: spelling, translation, free text,
 * pronunciation and a WordSource reference. pronunciation has no getter, so it is read through the
 * public field.
 */
package app.core.main.storybook;

public class WordRecord {
    public String spelling; // 单词
    public WordSource source; // 来源
    public String text;
    public String translation; // 含义
    public String pronunciation; // 发音

    public String getSpelling() {
        return spelling;
    }

    public void setPronunciation(String pronunciation) {
    }

    public String getTranslation() {
        return translation;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    /**
     * No setter assigns source here, so this returns null unless the public field was set
     * directly.
     */
    public WordSource getSource() {
        return source;
    }

    public String getText() {
        return text;
    }

    public static class WordSource {
        public SourceSet getSourceSet() {
            throw null;
        }

        public static class SourceSet {

        }
    }
}
