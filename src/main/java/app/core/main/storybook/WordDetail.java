/*
 * Holds one word's study data as public fields with bean-style accessors, so callers may use
 * either: spelling, phonetic, category, meaning, example sentence, pinyin and media URLs, plus a
 * DetailSource reference. WordSpellFragment reads word, meaning and audioUrl to build a spelling
 * exercise. It reaches DetailSource through getSource only after a null check.
 */
package app.core.main.storybook;

public class WordDetail {
    public String word;
    public String phonetic;
    public String category;
    public String meaning;
    /**
     * No setter assigns this here, so it stays null unless set through the public field; callers
     * must check before calling into it.
     */
    public DetailSource source;
    public String sentence;
    public String pinyin;
    /**
     * WordSpellFragment reads this field directly for non-old users, not through an accessor.
     */
    public String audioUrl;
    public String imageUrl;

    /**
     * Setters store the given reference as is, with no trimming or null check, so passing null
     * clears the value.
     */
    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public static class DetailSource {
        public DetailSourceSet getSourceSet() {
            throw null;
        }

        public DetailCollection getCollection() {
            throw null;
        }

        public void loadImage() {
            throw null;
        }

        public void play() {
            throw null;
        }

        public void getScore() {
            throw null;
        }

        public static class DetailSourceSet {

        }

        public static class DetailCollection {

        }
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getSentence() {
        return sentence;
    }

    public void setAudioUrl(String audioUrl) {
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public String getCategory() {
        return category;
    }

    public String getWord() {
        return word;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setNotes(String notes) {
    }

    public DetailSource getSource() {
        return source;
    }
}
