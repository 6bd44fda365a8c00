/*
 * Eight named integer constants, idSlotA through idSlotH, gathered in one final class.
 */
package app.ui.widget;

public final class IdSlots {
    public static final int idSlotA = 2131230808;
    public static final int idSlotB = 2131231020;
    public static final int idSlotC = 2131230806;
    public static final int idSlotD = 2131231160;
    public static final int idSlotE = 2131231159;
    public static final int idSlotF = 2131231328;
    public static final int idSlotG = 2131230858;
    public static final int idSlotH = 2131230807;
}
