/*
 * Three fixed integer constants kept under names for use elsewhere.
 */
package app.ui.widget;

public final class DimenIds {

    public static final int dimenIdA = 2131165417;
    public static final int dimenIdB = 2131165343;
    public static final int dimenIdC = 2131165374;
}
