/*
 * Defines 32 named int constants, all distinct, ranging from 2131755233 to 2131755705 and matching
 * no value in the sibling id classes. As compile-time constants they are copied into each reading
 * class when that class compiles.
 */
package app.res.styleable.ids;

public final class ColorIds {
    public static final int colorId01 = 2131755608;
    public static final int colorId02 = 2131755701;
    public static final int colorId03 = 2131755369;
    public static final int colorId04 = 2131755650;
    public static final int colorId05 = 2131755656;
    public static final int colorId06 = 2131755604;
    public static final int colorId07 = 2131755651;
    public static final int colorId08 = 2131755657;
    public static final int colorId09 = 2131755380;
    public static final int colorId10 = 2131755681;
    public static final int colorId11 = 2131755603;
    public static final int colorId12 = 2131755602;
    public static final int colorId13 = 2131755605;
    /**
     * colorId14 holds the smallest value, 2131755233, and colorId27 the largest, 2131755705.
     */
    public static final int colorId14 = 2131755233;
    public static final int colorId15 = 2131755644;
    public static final int colorId16 = 2131755649;
    /**
     * colorId17, colorId21, colorId19, colorId12, colorId11, colorId06 and colorId13 hold the run
     * 2131755599 to 2131755605 in that value order, so neighbouring values belong to scattered
     * names.
     */
    public static final int colorId17 = 2131755599;
    public static final int colorId18 = 2131755534;
    public static final int colorId19 = 2131755601;
    public static final int colorId20 = 2131755653;
    public static final int colorId21 = 2131755600;
    public static final int colorId22 = 2131755379;
    public static final int colorId23 = 2131755622;
    public static final int colorId24 = 2131755648;
    public static final int colorId25 = 2131755320;
    public static final int colorId26 = 2131755642;
    public static final int colorId27 = 2131755705;
    public static final int colorId28 = 2131755680;
    public static final int colorId29 = 2131755609;
    public static final int colorId30 = 2131755630;
    public static final int colorId31 = 2131755621;
    public static final int colorId32 = 2131755607;
}
