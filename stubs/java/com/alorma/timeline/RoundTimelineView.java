// Replacement for the timeline library's round view: an ImageView with the timeline line above and/or below it.
package com.alorma.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundTimelineView extends ImageView {
    /** 0 first stop (line below only), 3 last stop (line above only), otherwise a middle stop. */
    private int timelineType = 1;
    private final Paint linePaint = new Paint();

    public RoundTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xff9e9e9e);
        linePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setTimelineType(int type) {
        timelineType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f;
        if (timelineType != 0)
            canvas.drawLine(x, 0, x, y, linePaint);
        if (timelineType != 3)
            canvas.drawLine(x, y, x, getHeight(), linePaint);
        super.onDraw(canvas);
    }
}
