/*
 * Stand-in for the materialprogressbar library, which is not served: an indeterminate horizontal
 * bar, a segment in the tint colour that runs across a faint track.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

public class IndeterminateHorizontalProgressDrawable extends BaseProgressDrawable {
    public IndeterminateHorizontalProgressDrawable(Context context) {
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int alpha = paint.getAlpha();
        paint.setAlpha(alpha / 3);
        canvas.drawRect(b, paint);
        paint.setAlpha(alpha);
        float start = b.left + (b.width() * 1.3f) * phase(1500) - b.width() * 0.3f;
        canvas.drawRect(Math.max(b.left, start), b.top, Math.min(b.right, start + b.width() * 0.3f), b.bottom, paint);
    }
}
