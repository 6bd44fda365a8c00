/*
 * Names twenty-two distinct int constants for other code to reference by field. Twenty-one of them
 * fall between 2131427328 (layoutId08) and 2131427355 (layoutId16).
 */
package app.res;

public final class LayoutIds {
   public static final int layoutId01 = 2131427347;
   public static final int layoutId02 = 2131427331;
   public static final int layoutId03 = 2131427344;
   public static final int layoutId04 = 2131427334;
   public static final int layoutId05 = 2131427343;
   public static final int layoutId06 = 2131427342;
   public static final int layoutId07 = 2131427345;
   public static final int layoutId08 = 2131427328;
   /**
    * layoutId09 lies outside that cluster at 2131427502, 147 above layoutId16, so the layout
    * values do not form one contiguous block.
    */
   public static final int layoutId09 = 2131427502;
   public static final int layoutId10 = 2131427339;
   public static final int layoutId11 = 2131427335;
   public static final int layoutId12 = 2131427341;
   public static final int layoutId13 = 2131427340;
   public static final int layoutId14 = 2131427333;
   public static final int layoutId15 = 2131427351;
   public static final int layoutId16 = 2131427355;
   public static final int layoutId17 = 2131427330;
   public static final int layoutId18 = 2131427353;
   public static final int layoutId19 = 2131427349;
   public static final int layoutId20 = 2131427352;
   public static final int layoutId21 = 2131427350;
   public static final int layoutId22 = 2131427346;
}
