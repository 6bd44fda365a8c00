/*
 * Maps forty-eight field names to int constants for other code to look up by name. The 48 values
 * are all distinct and run from 2131230768 (drawableId26) to 2131231354 (drawableId13), 586 apart,
 * a range that no other class in this package reaches into.
 */
package app.res;

/**
 * Holds only static final fields with literal initializers, so each use site compiles in the value
 * itself; editing a number here has no effect on a caller until that caller is recompiled.
 */
public final class DrawableIds {
   public static final int drawableId01 = 2131231327;
   public static final int drawableId02 = 2131231247;
   public static final int drawableId03 = 2131230882;
   public static final int drawableId04 = 2131231270;
   public static final int drawableId05 = 2131231246;
   public static final int drawableId06 = 2131231255;
   public static final int drawableId07 = 2131231241;
   public static final int drawableId08 = 2131230770;
   public static final int drawableId09 = 2131231068;
   public static final int drawableId10 = 2131231234;
   public static final int drawableId11 = 2131230837;
   public static final int drawableId12 = 2131231268;
   /**
    * Highest value in the class, 24 above the next one, drawableId19 at 2131231330.
    */
   public static final int drawableId13 = 2131231354;
   public static final int drawableId14 = 2131231244;
   public static final int drawableId15 = 2131231116;
   public static final int drawableId16 = 2131231326;
   public static final int drawableId17 = 2131231235;
   public static final int drawableId18 = 2131230774;
   public static final int drawableId19 = 2131231330;
   public static final int drawableId20 = 2131231289;
   public static final int drawableId21 = 2131231240;
   public static final int drawableId22 = 2131230791;
   public static final int drawableId23 = 2131230786;
   public static final int drawableId24 = 2131230869;
   public static final int drawableId25 = 2131231310;
   /**
    * Lowest value in the class; drawableId41 and drawableId08 follow at 2131230769 and 2131230770,
    * so these three sit one apart.
    */
   public static final int drawableId26 = 2131230768;
   public static final int drawableId27 = 2131231005;
   public static final int drawableId28 = 2131231243;
   public static final int drawableId29 = 2131231013;
   public static final int drawableId30 = 2131231288;
   public static final int drawableId31 = 2131230780;
   public static final int drawableId32 = 2131230776;
   public static final int drawableId33 = 2131230783;
   public static final int drawableId34 = 2131231169;
   public static final int drawableId35 = 2131230782;
   public static final int drawableId36 = 2131231309;
   public static final int drawableId37 = 2131230773;
   public static final int drawableId38 = 2131230893;
   public static final int drawableId39 = 2131230993;
   public static final int drawableId40 = 2131231245;
   public static final int drawableId41 = 2131230769;
   public static final int drawableId42 = 2131230955;
   public static final int drawableId43 = 2131231242;
   public static final int drawableId44 = 2131231236;
   public static final int drawableId45 = 2131230883;
   public static final int drawableId46 = 2131230931;
   public static final int drawableId47 = 2131230892;
   public static final int drawableId48 = 2131230870;
}
