/*
 * Names five distinct int constants; styleId03, at 2131755013, lies well below the other four.
 */
package app.res;

public final class StyleIds {
   public static final int styleId01 = 2131755400;
   public static final int styleId02 = 2131755413;
   public static final int styleId03 = 2131755013;
   public static final int styleId04 = 2131755412;
   public static final int styleId05 = 2131755348;
}
