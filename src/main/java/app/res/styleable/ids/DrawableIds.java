/*
 * Defines 34 named int constants, all distinct, spanning 2131230842 to 2131231443 and sharing no
 * value with the sibling id classes. As compile-time constants they are inlined into readers, so
 * only recompiled readers see an edited value, and each can serve as a switch case label.
 */
package app.res.styleable.ids;

public final class DrawableIds {
    public static final int drawableId01 = 2131231130;
    public static final int drawableId02 = 2131231319;
    public static final int drawableId03 = 2131230898;
    public static final int drawableId04 = 2131231219;
    public static final int drawableId05 = 2131231265;
    public static final int drawableId06 = 2131231127;
    /**
     * drawableId07, at 2131231443, is the largest value and sits 122 above the next, drawableId17
     * at 2131231321.
     */
    public static final int drawableId07 = 2131231443;
    public static final int drawableId08 = 2131231263;
    public static final int drawableId09 = 2131231316;
    public static final int drawableId10 = 2131231005;
    public static final int drawableId11 = 2131231318;
    public static final int drawableId12 = 2131231125;
    public static final int drawableId13 = 2131231124;
    public static final int drawableId14 = 2131231128;
    public static final int drawableId15 = 2131230842;
    public static final int drawableId16 = 2131231143;
    public static final int drawableId17 = 2131231321;
    public static final int drawableId18 = 2131231147;
    public static final int drawableId19 = 2131231120;
    public static final int drawableId20 = 2131231056;
    public static final int drawableId21 = 2131231123;
    public static final int drawableId22 = 2131231264;
    /**
     * drawableId23 (2131231122) and drawableId21 (2131231123) are consecutive values under
     * non-consecutive suffixes, so a name's number says nothing about its value.
     */
    public static final int drawableId23 = 2131231122;
    public static final int drawableId24 = 2131230899;
    public static final int drawableId25 = 2131231135;
    public static final int drawableId26 = 2131231141;
    public static final int drawableId27 = 2131230867;
    public static final int drawableId28 = 2131231137;
    public static final int drawableId29 = 2131231320;
    public static final int drawableId30 = 2131231317;
    public static final int drawableId31 = 2131231131;
    public static final int drawableId32 = 2131231136;
    public static final int drawableId33 = 2131231134;
    public static final int drawableId34 = 2131231129;
}
