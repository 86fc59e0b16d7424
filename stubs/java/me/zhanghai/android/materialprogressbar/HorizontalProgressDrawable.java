/*
 * Stand-in for the materialprogressbar library, which is not served: a horizontal progress bar,
 * a faint track and the part done (the drawable's level, 0..10000) in the tint colour.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

public class HorizontalProgressDrawable extends BaseProgressDrawable {
    public HorizontalProgressDrawable(Context context) {
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int alpha = paint.getAlpha();
        paint.setAlpha(alpha / 3);
        canvas.drawRect(b, paint);
        paint.setAlpha(alpha);
        canvas.drawRect(b.left, b.top, b.left + b.width() * getLevel() / 10000f, b.bottom, paint);
    }
}
