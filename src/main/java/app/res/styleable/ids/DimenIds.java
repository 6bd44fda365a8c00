/*
 * Defines eight distinct int compile-time constants between 2131165324 and 2131165373; readers
 * inline them, so a changed value needs those readers recompiled.
 */
package app.res.styleable.ids;

public final class DimenIds {
    public static final int dimenId01 = 2131165357;
    public static final int dimenId02 = 2131165365;
    public static final int dimenId03 = 2131165324;
    public static final int dimenId04 = 2131165368;
    public static final int dimenId05 = 2131165366;
    public static final int dimenId06 = 2131165373;
    public static final int dimenId07 = 2131165359;
    public static final int dimenId08 = 2131165328;
}
