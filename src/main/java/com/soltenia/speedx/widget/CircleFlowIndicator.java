package com.soltenia.speedx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of a ViewFlow: one ring per page in a centred row, and a filled circle that
 * follows the shown page as it scrolls.
 */
public class CircleFlowIndicator
extends View {
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    // Shown page, with the fraction scrolled towards the next one
    private float position;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inactivePaint.setStyle(Paint.Style.STROKE);
        inactivePaint.setStrokeWidth(2);
        inactivePaint.setColor(0xFFAAAAAA);
        activePaint.setColor(0xFFFFAF26);
    }

    /**
     * Called by the ViewFlow whenever it scrolls or gets new pages.
     * 
     * @param position Shown page, may be between two pages.
     * @param pageCount Number of pages.
     */
    void setPosition(float position, int pageCount) {
        this.position = position;
        this.pageCount = pageCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float radius = Math.max(2, getHeight() / 2f - 2);
        final float step = radius * 3;
        final float left = (getWidth() - step * (pageCount - 1)) / 2f;
        final float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(left + i * step, y, radius, inactivePaint);
        }
        if (pageCount > 0) {
            canvas.drawCircle(left + position * step, y, radius, activePaint);
        }
    }
}
