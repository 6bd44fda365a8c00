/*
 * Names twelve int constants that callers refer to by field name; each is static final with a
 * literal value, so the value is copied into every class that uses it.
 */
package app.res;

public final class ColorIds {
   public static final int colorId01 = 2131099670;
   public static final int colorId02 = 2131099999;
   public static final int colorId03 = 2131099689;
   public static final int colorId04 = 2131099998;
   public static final int colorId05 = 2131099996;
   public static final int colorId06 = 2131099657;
   public static final int colorId07 = 2131099702;
   public static final int colorId08 = 2131099690;
   public static final int colorId09 = 2131099995;
   public static final int colorId10 = 2131099703;
   public static final int colorId11 = 2131099671;
   public static final int colorId12 = 2131099658;
}
