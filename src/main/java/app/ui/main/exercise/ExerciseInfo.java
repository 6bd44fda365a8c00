/*
 * Plain holder for three strings, an audio name, options and an answer index, each readable and
 * writable both as a public field and through its getter and setter; nothing here parses or checks
 * them.
 */
package app.ui.main.exercise;

public class ExerciseInfo {

    public String audioName;
    public String options;
    public String answerIndex;

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getAnswerIndex() {
        return answerIndex;
    }

    public void setAnswerIndex(String answerIndex) {
        this.answerIndex = answerIndex;
    }
}
