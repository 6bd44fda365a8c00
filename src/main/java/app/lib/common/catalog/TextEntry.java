package app.lib.common.catalog;

/**
 * A text entry of the textbook texts.
 */
public class TextEntry {
}
