/*
 * Defines 56 named int constants, all distinct and lying between 2131099739 and 2131099963. Each
 * is a compile-time constant, so every class that reads one holds its own inlined copy, and
 * editing a value here changes nothing in those classes until they are recompiled. No value
 * repeats one from the other id classes, so a value seen at run time maps back to a single name
 * across them.
 */
package app.res.styleable.ids;

/**
 * Instances can be created through the implicit public constructor, yet they hold no fields of
 * their own; everything lives in static state.
 */
public final class BoolIds {
    public static final int boolId01 = 2131099939;
    public static final int boolId02 = 2131099872;
    public static final int boolId03 = 2131099777;
    public static final int boolId04 = 2131099956;
    public static final int boolId05 = 2131099894;
    public static final int boolId06 = 2131099871;
    public static final int boolId07 = 2131099886;
    public static final int boolId08 = 2131099855;
    /**
     * boolId09 is 2131099741, while boolId31 and boolId48 are 2131099739 and 2131099740, so the
     * lowest three values sit under unrelated suffixes and a search by value must scan every
     * field.
     */
    public static final int boolId09 = 2131099741;
    public static final int boolId10 = 2131099816;
    public static final int boolId11 = 2131099847;
    public static final int boolId12 = 2131099758;
    public static final int boolId13 = 2131099949;
    public static final int boolId14 = 2131099887;
    public static final int boolId15 = 2131099946;
    public static final int boolId16 = 2131099957;
    public static final int boolId17 = 2131099869;
    public static final int boolId18 = 2131099817;
    public static final int boolId19 = 2131099937;
    public static final int boolId20 = 2131099848;
    public static final int boolId21 = 2131099745;
    public static final int boolId22 = 2131099947;
    public static final int boolId23 = 2131099945;
    public static final int boolId24 = 2131099897;
    public static final int boolId25 = 2131099854;
    public static final int boolId26 = 2131099757;
    public static final int boolId27 = 2131099753;
    public static final int boolId28 = 2131099763;
    public static final int boolId29 = 2131099963;
    public static final int boolId30 = 2131099928;
    public static final int boolId31 = 2131099739;
    public static final int boolId32 = 2131099813;
    public static final int boolId33 = 2131099868;
    public static final int boolId34 = 2131099814;
    public static final int boolId35 = 2131099895;
    public static final int boolId36 = 2131099747;
    public static final int boolId37 = 2131099746;
    public static final int boolId38 = 2131099749;
    public static final int boolId39 = 2131099958;
    public static final int boolId40 = 2131099818;
    public static final int boolId41 = 2131099748;
    public static final int boolId42 = 2131099916;
    public static final int boolId43 = 2131099955;
    public static final int boolId44 = 2131099744;
    public static final int boolId45 = 2131099783;
    public static final int boolId46 = 2131099812;
    public static final int boolId47 = 2131099870;
    public static final int boolId48 = 2131099740;
    public static final int boolId49 = 2131099811;
    public static final int boolId50 = 2131099952;
    public static final int boolId51 = 2131099856;
    public static final int boolId52 = 2131099850;
    public static final int boolId53 = 2131099778;
    public static final int boolId54 = 2131099784;
    public static final int boolId55 = 2131099781;
    /**
     * boolId56, last by name, is 2131099768, well inside the range rather than at its top, which
     * boolId29 holds at 2131099963.
     */
    public static final int boolId56 = 2131099768;
}
