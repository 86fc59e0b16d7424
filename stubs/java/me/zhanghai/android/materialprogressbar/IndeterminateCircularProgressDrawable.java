/*
 * Stand-in for the materialprogressbar library, which is not served: an indeterminate spinner,
 * an arc in the tint colour that turns round.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class IndeterminateCircularProgressDrawable extends BaseProgressDrawable {
    public IndeterminateCircularProgressDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = new RectF(getBounds());
        float stroke = Math.max(2f, Math.min(r.width(), r.height()) / 10f);
        paint.setStrokeWidth(stroke);
        r.inset(stroke, stroke);
        canvas.drawArc(r, 360f * phase(1200), 270f, false, paint);
    }
}
