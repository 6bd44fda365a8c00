/*
 * Holds a single numeric score value with a getter.
 */
package app.ui.main.word;

public class Score {
    public double score;

    public double getScore() {
        return score;
    }
}
