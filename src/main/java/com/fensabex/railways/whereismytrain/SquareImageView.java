/*
 * An ImageView that measures normally and then sets its height to its measured width, so it always
 * lays out square.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width is read after super.onMeasure has applied the parent's constraints, so the
        // square fits what the parent allowed.
        int measuredWidth = getMeasuredWidth();

        // Height follows the measured width so the view stays square
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
