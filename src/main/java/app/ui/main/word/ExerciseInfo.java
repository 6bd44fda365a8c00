/*
 * Plain data holder pairing an exercise prompt with its answer and an audio string, each a public
 * field passed through its getter and setter unchanged.
 */
package app.ui.main.word;

public class ExerciseInfo {
    public String prompt;
    public String answer;
    public String audio;

    public String getPrompt() {
        return prompt;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAudio() {
        return audio;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAnswer() {
        return answer;
    }
}
