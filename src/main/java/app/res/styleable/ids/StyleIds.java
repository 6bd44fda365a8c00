/*
 * Defines 19 distinct int compile-time constants from 2131427385 to 2131427477; readers inline
 * them, so edits need those readers recompiled.
 */
package app.res.styleable.ids;

public final class StyleIds {
    public static final int styleId01 = 2131427468;
    public static final int styleId02 = 2131427390;
    public static final int styleId03 = 2131427463;
    public static final int styleId04 = 2131427393;
    public static final int styleId05 = 2131427399;
    public static final int styleId06 = 2131427398;
    public static final int styleId07 = 2131427464;
    /**
     * styleId08 holds the lowest value, 2131427385; the values fall into two clusters, 2131427385
     * to 2131427399 and 2131427463 to 2131427477, with nothing in between.
     */
    public static final int styleId08 = 2131427385;
    public static final int styleId09 = 2131427395;
    public static final int styleId10 = 2131427394;
    public static final int styleId11 = 2131427397;
    public static final int styleId12 = 2131427396;
    public static final int styleId13 = 2131427392;
    public static final int styleId14 = 2131427476;
    public static final int styleId15 = 2131427389;
    public static final int styleId16 = 2131427471;
    public static final int styleId17 = 2131427477;
    public static final int styleId18 = 2131427472;
    public static final int styleId19 = 2131427466;
}
