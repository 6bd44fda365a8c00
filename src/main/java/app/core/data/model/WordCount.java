/*
 * Holds one integer tally, read directly or through getCount.
 */
package app.core.data.model;

public class WordCount {

    public int count;

    public int getCount() {
        return count;
    }

}
