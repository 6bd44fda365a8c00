/*
 * Defines 15 distinct int compile-time constants between 2131034176 and 2131034310, inlined into
 * every class that reads them.
 */
package app.res.styleable.ids;

public final class StringIds {
    /**
     * stringId01 holds the highest value, 2131034310.
     */
    public static final int stringId01 = 2131034310;
    public static final int stringId02 = 2131034208;
    public static final int stringId03 = 2131034288;
    public static final int stringId04 = 2131034210;
    public static final int stringId05 = 2131034258;
    public static final int stringId06 = 2131034257;
    public static final int stringId07 = 2131034306;
    /**
     * stringId08 holds the lowest value, 2131034176, which is 28 below the next one, stringId14 at
     * 2131034204.
     */
    public static final int stringId08 = 2131034176;
    public static final int stringId09 = 2131034254;
    public static final int stringId10 = 2131034211;
    public static final int stringId11 = 2131034256;
    public static final int stringId12 = 2131034255;
    public static final int stringId13 = 2131034209;
    public static final int stringId14 = 2131034204;
    public static final int stringId15 = 2131034307;
}
