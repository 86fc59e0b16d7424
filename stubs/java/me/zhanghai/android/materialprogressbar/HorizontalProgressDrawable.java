/*
 * Stand-in for the materialprogressbar library, which is not served: a horizontal progress bar,
 * a faint track and the part done (the drawable's level, 0..10000) in the tint colour.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;

public class HorizontalProgressDrawable extends BaseProgressDrawable {
    public HorizontalProgressDrawable(Context context) {
    }

    @Override
    public void draw(Canvas canvas) {
        drawBar(canvas, 0f, getLevel() / 10000f);
    }
}
