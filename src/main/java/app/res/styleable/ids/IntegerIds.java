/*
 * Defines 21 distinct int compile-time constants from 2131689504 to 2131689565, inlined into each
 * class that reads them.
 */
package app.res.styleable.ids;

public final class IntegerIds {
    public static final int integerId01 = 2131689542;
    public static final int integerId02 = 2131689506;
    public static final int integerId03 = 2131689532;
    public static final int integerId04 = 2131689511;
    public static final int integerId05 = 2131689531;
    public static final int integerId06 = 2131689530;
    public static final int integerId07 = 2131689533;
    /**
     * integerId08, integerId16 and integerId02 hold the three lowest values, 2131689504 to
     * 2131689506, consecutive despite their scattered suffixes.
     */
    public static final int integerId08 = 2131689504;
    public static final int integerId09 = 2131689524;
    public static final int integerId10 = 2131689512;
    public static final int integerId11 = 2131689529;
    public static final int integerId12 = 2131689528;
    public static final int integerId13 = 2131689508;
    public static final int integerId14 = 2131689562;
    /**
     * integerId15 holds the top value, 2131689565; changing any value here leaves readers that are
     * already compiled on the old one.
     */
    public static final int integerId15 = 2131689565;
    public static final int integerId16 = 2131689505;
    public static final int integerId17 = 2131689564;
    public static final int integerId18 = 2131689547;
    public static final int integerId19 = 2131689563;
    public static final int integerId20 = 2131689561;
    public static final int integerId21 = 2131689536;
}
