/*
 * Plain data holder for an exercise's hint, sample and translation, each a public field read and
 * written unchanged through a matching getter and setter.
 */
package app.ui.main.word;

public class ExerciseDetail {
    public String hint;
    public String sample;
    public String translation;

    public String getSample() {
        return sample;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getTranslation() {
        return translation;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getHint() {
        return hint;
    }
}
