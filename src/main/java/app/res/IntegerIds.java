/*
 * Names thirteen distinct int constants, from 2131689473 (integerId07) up to 2131689493
 * (integerId06); callers use the field names, and each value is inlined wherever it is referenced.
 */
package app.res;

public final class IntegerIds {
   public static final int integerId01 = 2131689480;
   public static final int integerId02 = 2131689489;
   public static final int integerId03 = 2131689482;
   public static final int integerId04 = 2131689488;
   public static final int integerId05 = 2131689487;
   public static final int integerId06 = 2131689493;
   public static final int integerId07 = 2131689473;
   public static final int integerId08 = 2131689484;
   public static final int integerId09 = 2131689483;
   public static final int integerId10 = 2131689486;
   public static final int integerId11 = 2131689485;
   public static final int integerId12 = 2131689481;
   public static final int integerId13 = 2131689476;
}
