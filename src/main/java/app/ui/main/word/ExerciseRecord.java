/*
 * Plain data holder for the strings of one exercise record: its media references, its text with a
 * translation, a remark and an answer. Each value lives in a public field that callers may also
 * reach directly, and the getter and setter for each of those fields pass the value through
 * unchanged, with no validation or conversion.
 */
package app.ui.main.word;

public class ExerciseRecord {
    public String sound;
    public String url;
    public String text;
    public String translation;
    public String remark;
    public String answer;

    public String getSound() {
        return sound;
    }

    public void setNote(String note) {
    }

    public String getTranslation() {
        return translation;
    }

    public void setSource(String source) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAnswer() {
        return answer;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public String getRemark() {
        return remark;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
