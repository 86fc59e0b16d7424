/*
 * Stand-in for the materialprogressbar library, which is not served: an indeterminate horizontal
 * bar, a segment in the tint colour that runs across a faint track.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;

public class IndeterminateHorizontalProgressDrawable extends BaseProgressDrawable {
    public IndeterminateHorizontalProgressDrawable(Context context) {
    }

    @Override
    public void draw(Canvas canvas) {
        float start = 1.3f * phase(1500) - 0.3f;
        drawBar(canvas, start, start + 0.3f);
    }
}
