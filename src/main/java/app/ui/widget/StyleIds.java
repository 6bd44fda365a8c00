/*
 * One named integer constant held for use elsewhere.
 */
package app.ui.widget;

public final class StyleIds {

    public static final int styleIdMain = 2131427370;
}
