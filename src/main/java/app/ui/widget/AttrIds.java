/*
 * Holds a table of fifteen integer constants and named indices into it, each attrIdN equal to N,
 * so every index falls in 0..14; for example, attrIdList[attrId13] reads the fourteenth entry.
 */
package app.ui.widget;

public final class AttrIds {

    public static final int[] attrIdList = {
            0x7f030049,
            0x7f03004a,
            0x7f0300fd,
            0x7f03018c,
            0x7f03018e,
            0x7f03018f,
            0x7f030190,
            0x7f030191,
            0x7f030192,
            0x7f030197,
            0x7f03028a,
            0x7f030324,
            0x7f030325,
            0x7f030326,
            0x7f030327
    };

    /**
     * Listed out of order, but each value still matches the number in its name.
     */
    public static final int attrId13 = 13;
    public static final int attrId1 = 1;
    public static final int attrId10 = 10;
    public static final int attrId3 = 3;
    public static final int attrId9 = 9;
    public static final int attrId8 = 8;
    public static final int attrId11 = 11;
    public static final int attrId5 = 5;
    public static final int attrId4 = 4;
    public static final int attrId7 = 7;
    public static final int attrId6 = 6;
    public static final int attrId2 = 2;
    public static final int attrId0 = 0;
    public static final int attrId14 = 14;
    public static final int attrId12 = 12;

}
