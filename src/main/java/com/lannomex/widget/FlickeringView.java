/*
 * Draws a centred circle a quarter of the view's smaller side in radius: grey while idle, red
 * while animating. startAnimating shows the red dot and schedules blink, which flips isLit,
 * redraws and reposts itself every period milliseconds. stopAnimating and detaching from the
 * window remove the pending blink, which ends the loop.
 */
package com.lannomex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording dot: grey while idle; between startAnimating and stopAnimating a red dot that
 * blinks twice a second.
 */
public class FlickeringView extends View {
    static final int idleColor = 0xFF9E9E9E;
    static final int recordColor = 0xFFE53935;
    static final int period = 500;
    boolean isAnimating;
    boolean isLit;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Each run reposts itself, so the loop goes on until removeCallbacks takes it out.
     */
    Runnable blink = new Runnable() {
        @Override
        public void run() {
            isLit = !isLit;
            invalidate();
            postDelayed(this, period);
        }
    };

    public FlickeringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimating() {
        // Removing first keeps a repeated start from running two blink loops at once, which would
        // toggle isLit out of step.
        removeCallbacks(blink);
        isAnimating = true;
        isLit = true;
        invalidate();
        postDelayed(blink, period);
    }

    public void stopAnimating() {
        removeCallbacks(blink);
        isAnimating = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(blink);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // While animating and unlit nothing is drawn, so the dot alternates between red and empty.
        if (isAnimating && !isLit) {
            return;
        }
        mPaint.setColor(isAnimating ? recordColor : idleColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 4f, mPaint);
    }
}
