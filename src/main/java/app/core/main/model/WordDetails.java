/*
 * Holds one word's meaning, translation, pronunciation, example text and count, and image and
 * audio URLs as public fields. Each getter returns its field unchanged, and there are no setters,
 * so values are assigned to the fields directly.
 */
package app.core.main.model;

public class WordDetails {
    public String meaning;
    public String translation;
    public String pronunciation;
    public int exampleCount;
    public String example;
    public String imageUrl;
    public String audioUrl;
    public String getMeaningText() {
        return meaning;
    }

    public String getTranslation() {
        return translation;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public int getExampleCount() {
        return exampleCount;
    }
    public String getExample() {
        return example;
    }
    public String getImageUrl(){return imageUrl;}
    public String getAudioUrl(){return audioUrl;}
}
