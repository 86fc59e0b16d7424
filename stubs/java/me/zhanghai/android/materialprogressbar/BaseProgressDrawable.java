/*
 * Stand-in for the materialprogressbar library, which is not served: the shared part of the three
 * progress drawables that material-dialogs creates and tints. It draws in the tint colour.
 */
package me.zhanghai.android.materialprogressbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

abstract class BaseProgressDrawable extends Drawable implements Animatable {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    BaseProgressDrawable() {
        paint.setColor(0xFF009688);
    }

    @Override
    public void setTint(int tintColor) {
        paint.setColor(tintColor);
        invalidateSelf();
    }

    /** The animation phase, 0..1, repeating every period milliseconds. */
    float phase(long period) {
        if (running) {
            invalidateSelf();
        }
        return (SystemClock.uptimeMillis() % period) / (float) period;
    }

    /** A faint track over the bounds and, in full colour, the part between the two fractions. */
    void drawBar(Canvas canvas, float from, float to) {
        Rect b = getBounds();
        int alpha = paint.getAlpha();
        paint.setAlpha(alpha / 3);
        canvas.drawRect(b, paint);
        paint.setAlpha(alpha);
        canvas.drawRect(b.left + b.width() * Math.max(0f, from), b.top, b.left + b.width() * Math.min(1f, to), b.bottom, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
