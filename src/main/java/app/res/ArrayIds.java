/*
 * Names a single int constant for other code to reference by field.
 */
package app.res;

public final class ArrayIds {
   public static final int arrayId01 = 2130968576;
}
