/*
 * Names eight distinct int constants, six of them between 2131034131 and 2131034136 and two,
 * miscId03 and miscId08, at 2131034117 and 2131034118.
 */
package app.res;

public final class MiscIds {
   public static final int miscId01 = 2131034131;
   public static final int miscId02 = 2131034133;
   public static final int miscId03 = 2131034117;
   public static final int miscId04 = 2131034135;
   public static final int miscId05 = 2131034134;
   public static final int miscId06 = 2131034136;
   public static final int miscId07 = 2131034132;
   public static final int miscId08 = 2131034118;
}
