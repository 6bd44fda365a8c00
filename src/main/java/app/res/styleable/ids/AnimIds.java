/*
 * Holds one int compile-time constant, inlined into every class that reads it.
 */
package app.res.styleable.ids;

public final class AnimIds {
    public static final int animId01 = 2131558400;
}
