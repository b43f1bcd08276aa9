/*
 * Turns a SeekBar on its side: size and measure calls swap width and height, drawing rotates the
 * canvas a quarter turn, and touches set progress from the finger's vertical position. The base
 * class therefore lays out and draws a horizontal bar whose length is this view's height.
 */
package com.fensabex.railways.whereismytrain.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar_Reverse extends SeekBar {

    public VerticalSeekBar_Reverse(Context context) {
        super(context);
    }

    public VerticalSeekBar_Reverse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar_Reverse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onDraw(Canvas c) {
        c.rotate(90);
        // Rotating 90 degrees clockwise about the origin puts the drawing left of the view;
        // translating by -getWidth along the rotated axis brings it back into bounds.
        c.translate(0, -getWidth());

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Progress is 100 - (max - max*y/height), which equals max*y/height when max is
                // 100: a touch at y 100 on a 400-pixel-tall bar gives 25, the top gives 0 and the
                // bottom 100.
                setProgress(100 - (getMax() - (int) (getMax() * event.getY()
                        / getHeight())));
                Log.i("Progress", getProgress() + "");
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                setProgress(100 - (getMax() - (int) (getMax() * event.getY()
                        / getHeight())));
                Log.i("Progress", getProgress() + "");
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:

                setProgress(100 - (getMax() - (int) (getMax() * event.getY()
                        / getHeight())));
                Log.i("Progress", getProgress() + "");
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Every event is consumed while the bar is enabled, so the view keeps receiving the rest
        // of the gesture; ACTION_CANCEL leaves progress unchanged.
        return true;
    }}
