/*
 * Draws a volume bar. setProgress stores a fraction and calls invalidate, and each onDraw paints
 * the whole view dark grey, then a white rectangle from the left edge to width times progress.
 */
package com.quaderel.xgnyytbx.vdp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Volume level bar: a grey track filled in white up to the progress (0 to 1).
 */
public class ViewVolumn extends View {

    private final Paint paint = new Paint();
    private float progress;

    public ViewVolumn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        // For example, width 200 and progress 0.25 fill 50 pixels.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
