/*
 * Describes a letter puzzle for one word: a name, a letter string, an answer and a title, plus a
 * list of LetterCell entries and a LetterPool reached through getPool. LetterCell holds one
 * position's index, value, label, display text and four boolean flags, each with its own getter
 * and setter.
 */
package app.core.main.storybook;

import java.util.ArrayList;
import java.util.List;

public class WordGroup {
    public String name;
    public String letters;
    public String answer;
    public String title;
    public String hintText;
    public LetterPool pool;
    /**
     * The list is shared, not copied: setCells stores the caller's list and getCells returns that
     * same instance, so changes made through either reference are visible through both.
     */
    public ArrayList<LetterCell> cells;

    public ArrayList<LetterCell> getCells() {
        return cells;
    }

    public void setHintText(String text) {
    }

    public LetterPool getPool() {
        return pool;
    }

    public void setTitle(String title) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * letters and answer are stored independently; nothing here checks that answer can be spelled
     * from letters.
     */
    public void setLetters(String letters) {
        this.letters = letters;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setHint(String hint) {
    }

    public void setCells(ArrayList<LetterCell> cells) {
        this.cells = cells;
    }

    public String getName() {
        return name;
    }

    public String getLetters() {
        return letters;
    }

    public static class LetterCell {
        /**
         * Boxed, so it is null until setIndex is called; unboxing getIndex() into an int before
         * then throws NullPointerException.
         */
        public Integer index;
        public String tag;
        /**
         * value, label and text are three separate strings; setting one never changes the others.
         */
        public String value;
        public String label;
        public String text;
        /**
         * The four flags are separate fields that default to false. Setting visible does not
         * change hidden, and setting filled does not change enabled, so callers must keep the
         * flags consistent themselves.
         */
        public boolean hidden;
        public boolean visible;
        public boolean enabled;
        public boolean filled;

        public void setDescription(String description) {
        }

        public Integer getIndex() {
            return index;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isFilled() {
            return filled;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setFilled(boolean filled) {
            this.filled = filled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getValue() {
            return value;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isHidden() {
            return hidden;
        }

        public String getText() {
            return text;
        }

        public String getLabel() {
            return label;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }

    public static class LetterPool {
        public List<Object> getItems() {
            throw null;
        }

        public PoolCellRef getDefaultCell() {
            throw null;
        }

        public void play() {
            throw null;
        }

        public void prepare() {
            throw null;
        }

        public static class PoolCellRef {

        }
    }
}
