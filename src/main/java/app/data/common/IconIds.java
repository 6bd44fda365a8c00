/*
 * Fixed array of two integer constants, meant for lookup by index.
 */
package app.data.common;

public final class IconIds {

    public static final int[] iconIds ={

            0x7f03016b,
            0x7f030260
    };

}
