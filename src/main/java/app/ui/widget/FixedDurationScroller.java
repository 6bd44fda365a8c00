/*
 * Scroller whose startScroll overloads both use the duration field, 800 ms by default, so any
 * duration a caller passes is ignored; setDuration changes it for later scrolls.
 */
package app.ui.widget;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
    public int duration = 800;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int d) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void setDuration(int millis) {
        this.duration = millis;
    }
}
