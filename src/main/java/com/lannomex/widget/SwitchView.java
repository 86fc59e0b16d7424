package com.lannomex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a green track with the knob on the right when on, a grey track with the knob
 * on the left when off. The owner decides the state and shows it with toggle(boolean).
 */
public class SwitchView extends View {
    static final int onColor = 0xFF43A047;
    static final int offColor = 0xFFBDBDBD;
    boolean isOn;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle(boolean isOn) {
        this.isOn = isOn;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        mPaint.setColor(isOn ? onColor : offColor);
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(isOn ? w - h / 2 : h / 2, h / 2, h / 2 - 3, mPaint);
    }
}
