/*
 * Holds two distinct int compile-time constants, 2131296258 and 2131296270, inlined into readers.
 */
package app.res.styleable.ids;

public final class ViewIds {
    public static final int viewId01 = 2131296258;
    public static final int viewId02 = 2131296270;
}
